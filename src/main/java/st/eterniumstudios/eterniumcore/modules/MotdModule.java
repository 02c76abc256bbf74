/*
 * Copies motd.yml into the data folder if it is absent and loads it when constructed. reloadConfig
 * rereads the file from disk.
 */
package st.eterniumstudios.eterniumcore.modules;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class MotdModule {

    private CustomConfig configFile;
    private Main plugin;

    public MotdModule(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("motd.yml", null, plugin);
        this.configFile.registerConfig();
        this.configFile.getConfig();
    }

    public void reloadConfig() {
        configFile.reloadConfig();
    }
}
