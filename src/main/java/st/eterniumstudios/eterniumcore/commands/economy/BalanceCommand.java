/*
 * Shows the balance of an online player, found by exact name, to whoever runs the command. Exactly
 * one argument is needed. Messages come from the language manager with the sender as the player,
 * or null from the console, and {player} and {money} are filled in after coloring.
 */
package st.eterniumstudios.eterniumcore.commands.economy;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class BalanceCommand implements CommandExecutor {

    private final Main plugin;

    public BalanceCommand(Main plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player p = sender instanceof Player ? (Player) sender : null;
        // The lookup needs the exact name of an online player; an offline or misspelled name gives
        // null and leads to the player_not_online reply.
        Player target = args.length > 0 ? Bukkit.getPlayerExact(args[0]) : null;
        if (args.length != 1) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balance_incorrect_usage", p))));
            // Returning false also makes Bukkit show the command's registered usage text after
            // this message.
            return false;
        }
        if (target != null) {
            // The economy service reads the online target's balance. {money} then uses Double's
            // string form, so a balance of 150 prints as "150.0".
            double balance = plugin.getEconomyService().getBalance(target);
            String message = MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_balance_money_is", p)))
                    .replace("{player}", target.getName())
                    .replace("{money}", String.valueOf(balance));
            sender.sendMessage(message);
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p)))
                    .replace("{player}", args[0]));
        }
        return true;
    }
}
