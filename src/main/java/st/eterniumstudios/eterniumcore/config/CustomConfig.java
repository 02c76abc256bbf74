/*
 * Wraps one YAML file in the plugin's data folder, or in a named subfolder of it, and copies the
 * bundled default out of the plugin jar when the file is missing. The configuration loads lazily
 * on the first getConfig. saveConfig works only once getConfig or reloadConfig has loaded it, and
 * it logs save errors instead of throwing them.
 */
package st.eterniumstudios.eterniumcore.config;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import st.eterniumstudios.eterniumcore.Main;

public class CustomConfig {

    private Main plugin;
    private String fileName;
    private String folderName;
    private File file;
    private FileConfiguration fileConfiguration;

    public CustomConfig(String fileName, String folderName, Main plugin) {
        this.plugin = plugin;
        this.fileName = fileName;
        this.folderName = folderName;
        File folder = folderName == null ? plugin.getDataFolder() : new File(plugin.getDataFolder(), folderName);
        this.file = new File(folder, fileName);
    }

    private String getPath() {
        // This is the resource path inside the jar, so it always uses a forward slash. For
        // example, folder "lang" and file "en.yml" give "lang/en.yml".
        return folderName == null ? fileName : folderName + "/" + fileName;
    }

    public void registerConfig() {
        if (!file.exists()) {
            // The exists check keeps an edited file untouched; saveResource throws
            // IllegalArgumentException when the jar has no resource at this path.
            plugin.saveResource(getPath(), false);
        }
    }

    public FileConfiguration getConfig() {
        if (fileConfiguration == null) {
            reloadConfig();
        }
        return fileConfiguration;
    }

    public void saveConfig() {
        try {
            fileConfiguration.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save " + getPath(), e);
        }
    }

    public void reloadConfig() {
        // Each call replaces the cached object, so references from an earlier getConfig keep the
        // old values; a missing file loads as an empty configuration.
        fileConfiguration = YamlConfiguration.loadConfiguration(file);
    }
}
