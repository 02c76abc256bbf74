/*
 * Listens for Bukkit player events and forwards them to the plugin's shared services. On join, it
 * marks the player active, then sets their tab header and footer and reloads their scoreboard.
 * Every move event, which also fires for head turns, only refreshes the activity time.
 */
package st.eterniumstudios.eterniumcore.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

import st.eterniumstudios.eterniumcore.Main;

public class PlayerListener implements Listener {

    private Main plugin;

    public PlayerListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getAfkManager().updatePlayerActivity(player);
        plugin.getTabModule().updateTab(player);
        plugin.getScoreboardModule().reloadScoreboard(player);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        plugin.getAfkManager().updatePlayerActivity(event.getPlayer());
    }
}
