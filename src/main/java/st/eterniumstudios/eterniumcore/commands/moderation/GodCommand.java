/*
 * Handles the /god command, which turns flight and invulnerability on or off for a player, and
 * offers tab completion for it. onCommand reads the on/off word and an optional player name, picks
 * the target, calls enableGodMode or disableGodMode, then reports the change. Players who change
 * their own state get one action-bar line; otherwise both sender and target get chat messages. All
 * player-facing text comes from the plugin's language manager and is colored through MUtils.
 */
package st.eterniumstudios.eterniumcore.commands.moderation;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class GodCommand implements CommandExecutor, TabCompleter {

    /**
     * Gives access to the language manager, and owns the task scheduled by sendActionBar.
     */
    private final Main plugin;

    public GodCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // p stays null when the console runs the command; it is the player argument passed to
        // every getMessage lookup below.
        Player p = sender instanceof Player ? (Player) sender : null;

        // With no arguments there is no on/off word to read, so usage is shown: players get the
        // localized text, the console a fixed English line.
        if (args.length == 0) {
            if (sender instanceof Player) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("god_cmd_incorrect_usage", p))));
            } else {
                sender.sendMessage(MUtils.getMColor("Incorrect use. Use /god <on|off> <player>"));
            }
            return true;
        }

        // With two or more arguments the second names the target and any later ones are ignored.
        // With one argument a player targets themself, while the console has no one to target and
        // gets usage. For example, "/god on Steve" from the console targets Steve, and "/god off"
        // from a player targets that player.
        Player target = null;
        if (args.length >= 2) {
            // Bukkit.getPlayer returns null when no online player matches the name, which ends the
            // command with player_not_online.
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                return true;
            }
        } else if (args.length == 1 && sender instanceof Player) {
            target = p;
        } else if (args.length == 1) {
            sender.sendMessage(MUtils.getMColor("Incorrect use. Use /god <on|off> <player>"));
            return true;
        }

        // Every path that leaves target null has already returned, so target is set from here on.
        // The mode word is matched case-insensitively, so "ON" also works.
        if (args[0].equalsIgnoreCase("on")) {
            enableGodMode(target);
            // This is true only when a player targets themself, either with no name or by typing
            // their own name.
            if (sender.equals(target)) {
                sendActionBar(target, MUtils.getMColor(plugin.getLanguageManager().getMessage("god_cmd_activated", p)));
            } else {
                // {player} is replaced after coloring, across the whole prefixed string: the
                // sender's message names the target, and the target's message names the sender.
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("god_cmd_activated_for_player", p))).replace("{player}", target.getName()));
                target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("god_cmd_player_activated_god_mode_for_you", p))).replace("{player}", sender.getName()));
            }
        } else if (args[0].equalsIgnoreCase("off")) {
            disableGodMode(target);
            if (sender.equals(target)) {
                sendActionBar(target, MUtils.getMColor(plugin.getLanguageManager().getMessage("god_cmd_desactivated", p)));
            } else {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("god_cmd_desactivated_for_player", p))).replace("{player}", target.getName()));
                target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("god_cmd_player_desactivated_god_mode_for_you", p))).replace("{player}", sender.getName()));
            }
        } else {
            if (sender instanceof Player) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("god_cmd_incorrect_usage", p))));
            } else {
                sender.sendMessage(MUtils.getMColor("Incorrect use. Use /god <on|off> <player>"));
            }
            return true;
        }
        return true;
    }

    /**
     * Flight is allowed before setFlying(true), because Bukkit rejects setFlying(true) on a player
     * who is not allowed to fly. Setting fire ticks to 0 also puts out a burning player.
     */
    private void enableGodMode(Player player) {
        player.setAllowFlight(true);
        player.setFlying(true);
        player.setInvulnerable(true);
        player.setFireTicks(0);
    }

    /**
     * Turning off both flight flags lets the player fall. Fire ticks are left as they are.
     */
    private void disableGodMode(Player player) {
        player.setAllowFlight(false);
        player.setFlying(false);
        player.setInvulnerable(false);
    }

    /**
     * The message is wrapped in a TextComponent and sent from a task that runTask schedules on the
     * server's main thread.
     */
    private void sendActionBar(Player player, String message) {
        TextComponent actionBarMessage = new TextComponent(message);
        new BukkitRunnable() {
            @Override
            public void run() {
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, actionBarMessage);
            }
        }.runTask(plugin);
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        // args holds the words typed so far, including the one being completed. The first word
        // offers on/off, the second the names of online players, and any later word gets an empty
        // list.
        if (args.length == 1) {
            completions.add("on");
            completions.add("off");
        } else if (args.length == 2) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
        }

        return completions;
    }
}
