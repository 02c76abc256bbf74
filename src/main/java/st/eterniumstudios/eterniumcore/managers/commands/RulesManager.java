/*
 * Copies rules.yml into the data folder if it is absent and loads it when constructed. After
 * reloadRulesConfig replaces the cached configuration, callers should call getRulesConfig again
 * rather than keep the old object.
 */
package st.eterniumstudios.eterniumcore.managers.commands;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class RulesManager {

    private CustomConfig configFile;
    private Main plugin;

    public RulesManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("rules.yml", null, plugin);
        this.configFile.registerConfig();
        this.configFile.getConfig();
    }

    public FileConfiguration getRulesConfig() {
        return configFile.getConfig();
    }

    public void reloadRulesConfig() {
        configFile.reloadConfig();
    }
}
