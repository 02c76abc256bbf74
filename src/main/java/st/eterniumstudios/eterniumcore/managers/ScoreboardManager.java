/*
 * Loads scoreboard.yml into three cached fields read through getters. Until reloadConfig rereads
 * the file and refreshes them, the getters keep returning the values from the last load.
 */
package st.eterniumstudios.eterniumcore.managers;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class ScoreboardManager {

    private CustomConfig configFile;
    private Main plugin;
    private boolean enabled;
    private String title;
    private List<String> lines;

    public ScoreboardManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("scoreboard.yml", null, plugin);
        this.configFile.registerConfig();
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration config = configFile.getConfig();
        // Absent keys default to enabled true and an empty title, and getStringList gives an empty
        // list when lines is missing.
        enabled = config.getBoolean("enabled", true);
        title = config.getString("title", "");
        lines = config.getStringList("lines");
    }

    public void reloadConfig() {
        configFile.reloadConfig();
        loadConfig();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getLines() {
        return lines;
    }
}
