/*
 * Loads placeholders.yml and caches its playersList string. getPlayersList returns that string
 * until reloadConfig reads the file again.
 */
package st.eterniumstudios.eterniumcore.managers;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class PlaceholdersManager {

    private CustomConfig configFile;
    private Main plugin;
    private String playersList;

    public PlaceholdersManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("placeholders.yml", null, plugin);
        this.configFile.registerConfig();
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration config = configFile.getConfig();
        playersList = config.getString("playersList");
    }

    /**
     * The file is reread before loadConfig; otherwise the cached string would come from the old
     * contents.
     */
    public void reloadConfig() {
        configFile.reloadConfig();
        loadConfig();
    }

    public String getPlayersList() {
        return playersList;
    }
}
