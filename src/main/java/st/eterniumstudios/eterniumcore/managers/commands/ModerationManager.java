/*
 * Loads moderation.yml through CustomConfig when constructed and caches the two vanish messages.
 * reloadConfig rereads the file before refreshing the cache, so the getters always return values
 * from the last load.
 */
package st.eterniumstudios.eterniumcore.managers.commands;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class ModerationManager {

    private CustomConfig configFile;
    private Main plugin;
    private String vanishOffMessage;
    private String vanishOnMessage;

    public ModerationManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("moderation.yml", null, plugin);
        this.configFile.registerConfig();
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration config = configFile.getConfig();
        // Key m1 is the off message and m2 the on message. Missing keys give an empty string
        // rather than null.
        vanishOffMessage = config.getString("vanish.m1", "");
        vanishOnMessage = config.getString("vanish.m2", "");
    }

    public void reloadConfig() {
        configFile.reloadConfig();
        loadConfig();
    }

    public String getVanishOffMessage() {
        return vanishOffMessage;
    }

    public String getVanishOnMessage() {
        return vanishOnMessage;
    }
}
