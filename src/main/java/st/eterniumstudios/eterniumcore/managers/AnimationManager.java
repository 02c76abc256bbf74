/*
 * Copies the animation file named by the caller into the data folder if it is absent and loads it
 * when constructed. reloadAnimations rereads the file from disk.
 */
package st.eterniumstudios.eterniumcore.managers;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class AnimationManager {

    private CustomConfig configFile;
    private Main plugin;

    public AnimationManager(Main plugin, String fileName) {
        this.plugin = plugin;
        this.configFile = new CustomConfig(fileName, null, plugin);
        this.configFile.registerConfig();
        this.configFile.getConfig();
    }

    public void reloadAnimations() {
        configFile.reloadConfig();
    }
}
