/*
 * Copies joinquit.yml into the data folder if it is absent and loads it when constructed, so a
 * missing resource fails at that point. reloadConfig rereads the file.
 */
package st.eterniumstudios.eterniumcore.managers;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class PlayerJoinQuitFJManager {

    private CustomConfig configFile;
    private Main plugin;

    public PlayerJoinQuitFJManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("joinquit.yml", null, plugin);
        this.configFile.registerConfig();
        this.configFile.getConfig();
    }

    public void reloadConfig() {
        configFile.reloadConfig();
    }
}
