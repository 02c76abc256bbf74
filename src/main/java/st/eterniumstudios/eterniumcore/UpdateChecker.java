/*
 * Checks for a newer release by reading one version line over HTTP on a scheduler worker thread,
 * then hands the result to the callback in a second task on the main thread. The URL comes from
 * the config key update-checker-url, falling back to the built-in resource URL. A network or URL
 * error is logged as a warning, and the callback is then not called.
 */
package st.eterniumstudios.eterniumcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

public class UpdateChecker {

    private static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=117120";

    private Main plugin;

    public UpdateChecker(Main plugin) {
        this.plugin = plugin;
    }

    public void checkForUpdate(UpdateCallback callback) {
        // Both values are read on the calling thread before the async task starts, so the worker
        // only touches these two strings.
        String url = plugin.getConfig().getString("update-checker-url", DEFAULT_URL);
        String currentVersion = plugin.getVersion();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String latestVersion;
            try {
                latestVersion = readLatestVersion(url);
            } catch (IOException | IllegalArgumentException e) {
                plugin.getLogger().warning("Could not check for updates at " + url + ": " + e.getMessage());
                return;
            }

            // Plain string inequality, not version ordering: remote "1.2.0" against local "1.2"
            // counts as an update.
            boolean updateAvailable = !latestVersion.equals(currentVersion);
            Bukkit.getScheduler().runTask(plugin, () -> callback.onUpdateCheckComplete(updateAvailable, latestVersion, currentVersion));
        });
    }

    private String readLatestVersion(String url) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(URI.create(url).toURL().openStream(), StandardCharsets.UTF_8))) {
            return reader.readLine().trim();
        }
    }
}
