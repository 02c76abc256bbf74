/*
 * Loads tab.yml into cached fields: the on/off switch, update interval, header lines and footer
 * lines. reloadConfig must be called to pick up file changes, because the getters only return the
 * values from the last load.
 */
package st.eterniumstudios.eterniumcore.managers;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class TabManager {

    private CustomConfig configFile;
    private Main plugin;
    private boolean enabled;
    private int updateInterval;
    private List<String> header;
    private List<String> footer;

    public TabManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("tab.yml", null, plugin);
        this.configFile.registerConfig();
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration config = configFile.getConfig();
        enabled = config.getBoolean("enabled", true);
        // The interval is in server ticks and defaults to 20, which is one second at the normal 20
        // ticks per second. TabModule uses it as both the delay and the period of its timer.
        updateInterval = config.getInt("update-interval", 20);
        // A missing header or footer key gives an empty list.
        header = config.getStringList("header");
        footer = config.getStringList("footer");
    }

    public void reloadConfig() {
        configFile.reloadConfig();
        loadConfig();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public List<String> getHeader() {
        return header;
    }

    public List<String> getFooter() {
        return footer;
    }
}
