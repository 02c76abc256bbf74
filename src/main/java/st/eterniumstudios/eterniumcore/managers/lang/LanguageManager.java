/*
 * Loads one language file from the plugin's lang folder into a cache of its top-level values and
 * serves colored messages from it. For a given player, PlaceholderAPI runs over the text when that
 * plugin is available. A missing key yields a colored "[!]" marker instead of null. The class also
 * keeps an in-memory language choice per player and can fetch raw strings from per-language
 * configs supplied by the config manager.
 */
package st.eterniumstudios.eterniumcore.managers.lang;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class LanguageManager {

    private Main plugin;
    private FileConfiguration langConfig;
    private Map<String, String> languageCache;
    private Map<Player, String> playerLanguages;


    public LanguageManager(Main plugin) {
        this.plugin = plugin;
        this.languageCache = new HashMap<>();
        // The cache must already exist here, because loadLanguage fills it.
        loadLanguage();
        this.playerLanguages = new HashMap<>();
    }

    private void loadLanguage() {
        String langCode = plugin.getConfigManager().getLang();
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        File langFile = new File(langFolder, langCode + ".yml");
        // If the configured file is missing, en_EN.yml is used instead. The bundled copy of it is
        // written out first when that file is missing too.
        if (!langFile.exists()) {
            langFile = new File(langFolder, "en_EN.yml");
            if (!langFile.exists()) {
                plugin.saveResource("lang/en_EN.yml", false);
            }
        }

        this.langConfig = YamlConfiguration.loadConfiguration(langFile);

        // Only top-level keys are cached, so a dotted key such as a.b is never found and yields
        // the marker.
        for (String key : langConfig.getKeys(false)) {
            languageCache.put(key, langConfig.getString(key));
        }
    }


    public void reloadLanguage() {
        languageCache.clear();
        loadLanguage();
    }

    public String getMessage(String key, Player player) {
        String message = languageCache.getOrDefault(key, MUtils.getMColor("&c[!]"));
        if (player != null && plugin.isPlaceholderAPISupported()) {
            message = PlaceholderAPI.setPlaceholders(player, message);
        }
        // Color is applied again after placeholders, so color codes in placeholder output are
        // translated too.
        return MUtils.getMColor(message);
    }

    public List<String> getMessageList(String key, Player player) {
        // Lists are read from the loaded config, not the cache. A missing key gives a one-item
        // list holding the marker.
        List<String> messages = langConfig.contains(key) ? langConfig.getStringList(key) : Collections.singletonList(MUtils.getMColor("&c[!]"));
        if (player != null && plugin.isPlaceholderAPISupported()) {
            messages = messages.stream()
                    .map(msg -> PlaceholderAPI.setPlaceholders(player, msg))
                    .collect(Collectors.toList());
        }
        return messages.stream().map(MUtils::getMColor).collect(Collectors.toList());
    }

    public void saveDefaultLanguage() {
        String langCode = plugin.getConfigManager().getLang();
        // E.g. de_DE passes, while de or DE_de falls back to en_EN with a warning.
        if (!isValidLangCode(langCode)) {
            plugin.getLogger().warning("Invalid language code: " + langCode + ". Setting the default: en_EN.yml .");
            langCode = "en_EN";
        }

        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        File langFile = new File(langFolder, langCode + ".yml");
        // The bundled file is copied only when none exists, so edits on disk are kept. Nothing is
        // loaded here.
        if (!langFile.exists()) {
            plugin.saveResource("lang/" + langCode + ".yml", false);
        }
    }

    private boolean isValidLangCode(String langCode) {
        String pattern = "^[a-z]{2}_[A-Z]{2}$";
        return Pattern.matches(pattern, langCode);
    }

    public void setPlayerLanguage(Player player, String lang) {
        playerLanguages.put(player, lang);
    }

    public String getPlayerLanguage(Player player) {
        return playerLanguages.getOrDefault(player, plugin.getConfigManager().getLang());
    }

    public boolean languageExists(String lang) {
        // The file name is built from one code, so es checks /lang/es_ES.yml inside the plugin
        // jar, not the data folder.
        return getClass().getResource("/lang/" + lang + "_" + lang.toUpperCase() + ".yml") != null;
    }

    /**
     * Unlike the other getMessage, this takes the player first and uses the player's language. It
     * returns the raw string with no cache, placeholders or color, and getString yields null for a
     * missing key.
     */
    public String getMessage(Player player, String key) {
        String lang = getPlayerLanguage(player);
        FileConfiguration langConfig = plugin.getConfigManager().getLangConfig(lang);
        return langConfig.getString(key);
    }
}
