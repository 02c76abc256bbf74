package st.eterniumstudios.eterniumcore.managers.commands;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class ModerationManager {

    private CustomConfig configFile;
    private Main plugin;
    private String vanishM1;
    private String vanishM2;

    public ModerationManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("moderation.yml", null, plugin);
        this.configFile.registerConfig();
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration config = configFile.getConfig();
        vanishM1 = config.getString("vanish.m1", "");
        vanishM2 = config.getString("vanish.m2", "");
    }

    public void reloadConfig() {
        configFile.reloadConfig();
        loadConfig();
    }

    public String getVanishM1() {
        return vanishM1;
    }

    public String getVanishM2() {
        return vanishM2;
    }
}
