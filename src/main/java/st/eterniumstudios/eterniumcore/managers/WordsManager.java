/*
 * Loads words.yml through CustomConfig when constructed and caches the word under key w1.
 * reloadConfig rereads the file and then refreshes that cached value, so getTicksWord never reads
 * the file itself.
 */
package st.eterniumstudios.eterniumcore.managers;

import org.bukkit.configuration.file.FileConfiguration;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.config.CustomConfig;

public class WordsManager {

    private CustomConfig configFile;
    private Main plugin;
    private String ticksWord;

    public WordsManager(Main plugin) {
        this.plugin = plugin;
        this.configFile = new CustomConfig("words.yml", null, plugin);
        this.configFile.registerConfig();
        loadConfig();
    }

    private void loadConfig() {
        FileConfiguration config = configFile.getConfig();
        // An absent key falls back to "ticks".
        ticksWord = config.getString("w1", "ticks");
    }

    public void reloadConfig() {
        configFile.reloadConfig();
        loadConfig();
    }

    public String getTicksWord() {
        return ticksWord;
    }
}
