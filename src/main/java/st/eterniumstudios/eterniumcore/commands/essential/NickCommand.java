/*
 * Handles /nick, which sets a nickname on the sender or on an online player, or resets it to the
 * account name. The reset and set branches share the same shape: pick the target, check the
 * argument count, call setNick, then report to the sender and, when someone else was targeted, to
 * that player. Because both branches go through setNick, a reset saves the real name as the nick
 * instead of clearing the stored record. Tab completion offers "reset" first and online player
 * names second.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.mysql.DatabaseManager;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class NickCommand implements CommandExecutor, TabCompleter {
    private final Main plugin;
    private final DatabaseManager databaseManager;
    public NickCommand(Main plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = plugin.getDatabaseManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        Player p = sender instanceof Player ? (Player) sender : null;

        // A console sender with no arguments gets a fixed English usage line instead of the
        // localized one.
        if (!(sender instanceof Player) && args.length == 0) {
            sender.sendMessage(MUtils.getMColor("&cUsage: /nick <nick|reset> <player>"));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_incorrect_usage", p))));
            return true;
        }
        // "reset" in any case is taken as the subcommand, so nobody can set their nickname to the
        // literal word "reset".
        if (args[0].equalsIgnoreCase("reset")) {
            Player target;

            if (args.length == 1) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(MUtils.getMColor("&c¡Only players can reset their own nickname!"));
                    return true;
                }
                target = p;
            } else {
                target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                    return true;
                }
            }

            // The argument count is checked only after the target lookup. For example, "/nick
            // reset Bob extra" with Bob offline reports not-online rather than incorrect usage.
            if (args.length > 2) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_reset_incorrect_usage", p))));
                return true;
            }

            // Resetting means setting the nick to the account name, and that name is also what
            // gets saved to the database.
            String originalName = target.getName();
            setNick(target, originalName);

            if(args.length == 1){
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_reset_success", p))));
            }else {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_reset_m_send", p))).replace("{player}", target.getName()));
                // Messages to the target are looked up with the sender's p, which is null when the
                // console runs the command.
                target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_reset_m_recive", p))).replace("{player}", sender.getName()));
            }

        } else {
            // Manejo del comando /nick {nick} o /nick {nick} {player}
            String nick = args[0];

            Player target;
            if (args.length == 1) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(MUtils.getMColor("&c¡Only players can change their own nickname!"));
                    return true;
                }
                target = p;
            } else {
                target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                            MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                    return true;
                }
            }

            if (args.length > 2) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_nick_incorrect_usage", p))));
                return true;
            }
            // The nick is applied verbatim; this method does no length or character checks.
            setNick(target, nick);
            if(args.length == 1){
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_nick_set", p))).replace("{nick}", nick));
            } else{
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_nick_set_to", p))).replace("{player}", target.getName()).
                        replace("{nick}", nick));
                target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                        MUtils.getMColor(plugin.getLanguageManager().getMessage("nick_cmd_nick_set_to_by", p))).replace("{nick}", nick)
                        .replace("{player}", sender.getName()));
            }
        }
        return true;
    }

    private void setNick(Player player, String nick) {

        UUID playerUUID = player.getUniqueId();

        // Updates the chat display name, the tab list name and the entity custom name, and makes
        // that custom name visible above the player.
        player.setDisplayName(nick);
        player.setPlayerListName(nick);
        player.setCustomName(nick);
        player.setCustomNameVisible(true);

        // Guardar el nick en la base de datos
        plugin.getDatabaseManager().saveNick(playerUUID, nick);

        // The tab module is refreshed last, after all of the player's names have been updated.
        plugin.getTabModule().updateTab(player);

    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();

        // The second-argument suggestions list every online player for both the reset and the set
        // forms.
        if (args.length == 1) {
            suggestions.add("reset");
        } else if (args.length == 2) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                suggestions.add(player.getName());
            }
        }
        return suggestions;
    }

}
