/*
 * Tracks player idleness through the plugin's shared AFK status store and announces each change to
 * the player and the whole server. A repeating scheduler task compares each online player's last
 * activity with a threshold from config and marks idle players AFK. Activity reported through
 * updatePlayerActivity clears the flag. Each entry point except toggleAFK and stopAFKCheckTask
 * first checks the AFK switch in config, and toggleAFK still changes nothing while it is off
 * because setAFK returns early.
 */
package st.eterniumstudios.eterniumcore.managers.commands;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class AFKManager {
    private Main plugin;
    private BukkitRunnable afkCheckTask;

    public AFKManager(Main plugin) {
        this.plugin = plugin;
    }

    public void startAFKCheckTask() {
        // Any earlier timer is cancelled first, so calling this again never leaves two checks
        // running.
        stopAFKCheckTask();

        if (!plugin.getConfigManager().isAFKEnabled()) {
            Bukkit.getConsoleSender().sendMessage(MUtils.getMColor("&7[EC] &8[&c●&8] &cAFK System is disabled"));
            return;
        }

        // At the 50 ms tick noted below, 20 ticks is 1000 ms, so checks run about once a second
        // and the first one waits the same delay.
        int checkIntervalTicks = 20;

        afkCheckTask = new BukkitRunnable() {
            @Override
            public void run() {
                checkAFKPlayers();
            }
        };

        afkCheckTask.runTaskTimer(plugin, checkIntervalTicks, checkIntervalTicks);
    }

    public void stopAFKCheckTask() {
        if (afkCheckTask != null) {
            afkCheckTask.cancel();
            afkCheckTask = null;
        }
    }

    private void checkAFKPlayers() {
        // This is checked again on every run, so a scheduled timer does nothing while the setting
        // reads as disabled.
        if (!plugin.getConfigManager().isAFKEnabled()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        int autoAFKTicks = plugin.getConfigManager().getAutoAFKTicks();
        // one server tick is 50 ms
        long afkThresholdMillis = autoAFKTicks * 50L;

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only players not yet AFK are tested, so an idle player is announced once, not every
            // second.
            if (!plugin.getAfkStatus().isAFK(player.getUniqueId())) {
                long lastActivity = plugin.getAfkStatus().getLastActivity(player.getUniqueId());
                // A last activity of zero or less never triggers AFK.
                if (lastActivity > 0 && (currentTime - lastActivity) >= afkThresholdMillis) {
                    setAFK(player, true);
                }
            }
        }
    }

    public void setAFK(Player player, boolean afk) {
        if (!plugin.getConfigManager().isAFKEnabled()) {
            return;
        }

        plugin.getAfkStatus().setAFK(player.getUniqueId(), afk);

        if (afk) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("afk_cmd_afk_on", player))));
            Bukkit.broadcastMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("afk_cmd_afk_on_broadcast", player)).replace("{player}", player.getName())));

        } else {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("afk_cmd_afk_off", player))));
            Bukkit.broadcastMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("afk_cmd_afk_off_broadcast", player)).replace("{player}", player.getName())));
        }
    }

    public void toggleAFK(Player player) {
        boolean isAFK = plugin.getAfkStatus().isAFK(player.getUniqueId());
        setAFK(player, !isAFK);
    }

    public void updatePlayerActivity(Player player) {
        if (!plugin.getConfigManager().isAFKEnabled()) {
            return;
        }

        plugin.getAfkStatus().updateLastActivity(player.getUniqueId());

        // Activity is recorded first. Only a player who was AFK is switched back, which sends the
        // off messages.
        if (plugin.getAfkStatus().isAFK(player.getUniqueId())) {
            setAFK(player, false);
        }
    }
}
