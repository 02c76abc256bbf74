/*
 * Lets a player transfer part of their own balance to another online player. onCommand checks, in
 * order, that the sender is a player and that exactly a name and an amount were given. It then
 * checks that the amount is a finite positive number, that the target is online and is not the
 * sender, and that the sender's balance covers the amount. Only then does it withdraw from the
 * sender, deposit to the target, and notify each side in their own language.
 */
package st.eterniumstudios.eterniumcore.commands.economy;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class PayCommand implements CommandExecutor {

    private final Main plugin;

    public PayCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return false;
        }

        Player player = (Player) sender;

        if (args.length != 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("pay_cmd_incorrect_usage", player))));
            return false;
        }

        // getPlayerExact only finds online players, so an offline name leaves target null; that
        // case is reported only after the amount has been validated.
        Player target = Bukkit.getPlayerExact(args[0]);

        double amount;

        try {
            amount = Double.parseDouble(args[1]);

        } catch (NumberFormatException e) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_pay_number_integer_incorrect", player))));
            return false;
        }

        // parseDouble accepts "NaN" and "Infinity", so these are rejected here along with zero and
        // negatives, e.g. "-5" or "0".
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_pay_number_integer_incorrect", player))));
            return false;
        }

        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", player))).replace("{player}", args[0]));
            return false;
        }

        if(target.equals(player)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_pay_no_give_yourself_money", player))));
            // Paying yourself returns true, so Bukkit adds no usage text to this message.
            return true;
        }

        // The comparison allows an exact match: a sender with a balance of 100 can pay 100 but not
        // 100.01.
        if (plugin.getEconomyService().getBalance(player) >= amount) {
            plugin.getEconomyService().withdrawPlayer(player, amount);
            plugin.getEconomyService().depositPlayer(target, amount);

            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_pay_send_money", player))).replace("{amount}", String.valueOf(amount)).replace("{player}", target.getName()));

            if (target.isOnline()) {
                // The receiver's message is looked up with the target as the player, so it uses
                // the target's language rather than the sender's.
                target.getPlayer().sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", target) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_pay_receive_money", target))).replace("{player}", player.getName()).replace("{amount}", String.valueOf(amount)));
            }

        } else {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("economy_cmd_pay_no_money", player))));
        }

        return true;

    }

}
