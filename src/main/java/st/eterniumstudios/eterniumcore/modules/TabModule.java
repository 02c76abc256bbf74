/*
 * Drives the player list header and footer from the settings that TabManager caches.
 * reloadTabModule cancels any running timer, rereads tab.yml and, when the tab is enabled, starts
 * a repeating task that rebuilds every online player's header and footer. updateTab does the same
 * for one player and clears both texts when the tab is disabled.
 */
package st.eterniumstudios.eterniumcore.modules;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class TabModule {

    private Main plugin;
    private BukkitRunnable tabTask;

    public TabModule(Main plugin) {
        this.plugin = plugin;
    }

    public void reloadTabModule() {
        // Cancelling first keeps at most one timer running, however often reload is called.
        stopTabTask();
        // /ec reload calls this before TabManager.reloadConfig(): read tab.yml here so a new interval or switch applies
        plugin.getTabManager().reloadConfig();

        if (!plugin.getTabManager().isEnabled()) {
            // When disabled, no timer is started and current headers are not cleared here; they
            // clear on the next updateTab, for example at join.
            return;
        }

        long interval = plugin.getTabManager().getUpdateInterval();

        tabTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateTab(player);
                }
            }
        };

        // Both delay and period are the interval. With 20 ticks, the first update comes after one
        // second and then every second, on the main thread.
        tabTask.runTaskTimer(plugin, interval, interval);
    }

    public void stopTabTask() {
        if (tabTask != null) {
            tabTask.cancel();
            tabTask = null;
        }
    }

    public void updateTab(Player player) {
        if (!plugin.getTabManager().isEnabled()) {
            player.setPlayerListHeaderFooter("", "");
            return;
        }

        String header = formatLines(plugin.getTabManager().getHeader(), player);
        String footer = formatLines(plugin.getTabManager().getFooter(), player);
        player.setPlayerListHeaderFooter(header, footer);
    }

    private String formatLines(List<String> lines, Player player) {
        // Lines are joined with newlines, so header lines "A" and "B" become "A\nB", and an empty
        // list gives an empty string.
        String text = String.join("\n", lines);
        if (plugin.isPlaceholderAPISupported()) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        // Colours are translated after placeholders, so & and &# codes returned by placeholders
        // are coloured too.
        return MUtils.getMColor(text);
    }
}
