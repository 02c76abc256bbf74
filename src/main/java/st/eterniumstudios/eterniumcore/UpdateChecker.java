package st.eterniumstudios.eterniumcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

public class UpdateChecker {

    private static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=117120";
    private static final int TIMEOUT_MILLIS = 10000;

    private Main plugin;

    public UpdateChecker(Main plugin) {
        this.plugin = plugin;
    }

    public void checkForUpdate(UpdateCallback callback) {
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

            boolean updateAvailable = !latestVersion.equals(currentVersion);
            Bukkit.getScheduler().runTask(plugin, () -> callback.onUpdateCheckComplete(updateAvailable, latestVersion, currentVersion));
        });
    }

    private String readLatestVersion(String url) throws IOException {
        if (url == null || url.isBlank()) {
            throw new IOException("no update-checker-url is set");
        }
        URLConnection connection = URI.create(url.trim()).toURL().openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("User-Agent", "EterniumCore/" + plugin.getVersion());

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            if (line == null || line.trim().isEmpty()) {
                throw new IOException("the response is empty");
            }
            return line.trim();
        }
    }
}
