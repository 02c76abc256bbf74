/*
 * Copies help.yml into the data folder if it is absent and loads it when constructed. After
 * reloadHelpConfig replaces the cached configuration, callers should call getHelpConfig again
 * rather than keep the old object.
 */
package st.eterniumstudios.eterniumcore.managers.commands;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class HelpManager {

    private CustomConfig configFile;
    private Main plugin;

    public HelpManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("help.yml", null, plugin);
        this.configFile.registerConfig();
        this.configFile.getConfig();
    }

    public FileConfiguration getHelpConfig() {
        return configFile.getConfig();
    }

    public void reloadHelpConfig() {
        configFile.reloadConfig();
    }
}
