/*
 * Handles an administrative economy command whose first argument picks one of four subcommands:
 * give, remove, set or reset. onCommand lowercases that word and passes the whole argument array
 * to the matching handler, so each handler reads the target name at index 1 and, where needed, the
 * amount at index 2. Each handler looks up the target with Bukkit.getOfflinePlayer and changes the
 * balance through the plugin's economy service. It then reports the outcome with a
 * language-manager message placed after the "prefix" message. The class also supplies tab
 * completion for the subcommand and player-name positions.
 */
package st.eterniumstudios.eterniumcore.commands.economy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class EconomyCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared plugin instance, the source of both the language manager used for every reply and the
     * economy service that holds balances.
     */
    private final Main plugin;

    public EconomyCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are not players, so player is null for them, and that null is
        // what the language lookups receive.
        Player player = sender instanceof Player ? (Player) sender : null;
        // Returning false from onCommand makes Bukkit also send the usage text registered for the
        // command, after the translated message.
        if (args.length < 1) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_incorrect_usage", player))));
            return false;
        }

        // Lowercasing makes the subcommand match regardless of case, so "GIVE" and "Give" both
        // reach the give handler.
        String action = args[0].toLowerCase();
        switch (action) {
            case "give":
                return handleGiveSubCommand(sender, args);
            case "remove":
                return handleRemoveSubCommand(sender, args);
            case "set":
                return handleSetSubCommand(sender, args);
            case "reset":
                return handleResetSubCommand(sender, args);
            default:
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("unknown_sub_cmd", player))));
                return false;
        }
    }

    private boolean handleGiveSubCommand(CommandSender sender, String[] args) {
        Player player = sender instanceof Player ? (Player) sender : null;
        // Exactly three arguments are accepted: the subcommand, the player name and the amount,
        // e.g. "/eco give Steve 50" gives args {"give", "Steve", "50"}.
        if (args.length < 3 || args.length > 3) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_give_incorrect_usage", player))));
            return false; // Must specify the player and quantity to give.
        }

        // The target is looked up by name and need not be online, so the balances of offline
        // players can be changed too.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("player_not_online", player))).replace("{player}", args[1]));
            return false;
        }

        double amount;
        try {
            // Any text Double.parseDouble accepts is taken, including decimals and exponents, e.g.
            // "2.5", or "1e3", which becomes 1000.0.
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_give_number_integer_incorrect", player))));
            return false;
        }

        EconomyResponse response = plugin.getEconomyService().depositPlayer(target, amount);
        if (response.transactionSuccess()) {
            // Placeholders are filled in after the message is built, and the amount is printed
            // through String.valueOf, so an input of "50" shows as "50.0".
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_give_success", player))).replace("{amount}", String.valueOf(amount)).replace("{player}", target.getName()));
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_number_integer_incorrect", player))));
        }
        // Once the input has parsed, the command counts as handled even if the deposit failed, so
        // Bukkit does not add its usage text.
        return true;
    }

    private boolean handleRemoveSubCommand(CommandSender sender, String[] args) {
        Player player = sender instanceof Player ? (Player) sender : null;
        if (args.length < 3 || args.length > 3) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_remove_incorrect_usage", player))));
            return false; // Must specify the player and quantity to remove.
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("player_not_online", player))).replace("{player}", args[1]));
            return false;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_number_integer_incorrect", player))));
            return false;
        }

        // The balance is checked before withdrawing, and an equal balance passes: with a balance
        // of 50, an amount of 50 leaves 0, while an amount of 60 sends the not-enough-money
        // message instead.
        if (plugin.getEconomyService().getBalance(target) >= amount) {
            EconomyResponse response = plugin.getEconomyService().withdrawPlayer(target, amount);
            if (response.transactionSuccess()) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_remove_success", player))).replace("{amount}", String.valueOf(amount)).replace("{player}", target.getName()));
            } else {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_number_integer_incorrect", player))));
            }
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_remove_player_no_money", player))).replace("{player}", target.getName()));
        }
        return true;
    }

    private boolean handleSetSubCommand(CommandSender sender, String[] args) {
        Player player = sender instanceof Player ? (Player) sender : null;
        if (args.length < 3 || args.length > 3) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_set_incorrect_usage", player))));
            return false; // Must specify the player and quantity to set.
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("player_not_online", player)).replace("{player}", args[1]));
            return false;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_number_integer_incorrect", player))));
            return false;
        }

        // The balance is replaced outright rather than adjusted, so the previous value plays no
        // part.
        EconomyResponse response = plugin.getEconomyService().setBalance(target, amount);
        if (response.transactionSuccess()) {
            sender.sendMessage(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_set_success", player)).replace("{player}", target.getName()).replace("{amount}", String.valueOf(amount)));
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_set_no_number_negative", player))));
        }
        return true;
    }

    private boolean handleResetSubCommand(CommandSender sender, String[] args) {
        Player player = sender instanceof Player ? (Player) sender : null;
        // Reset takes only the subcommand and the player name, e.g. "/eco reset Steve"; any extra
        // argument is rejected.
        if (args.length < 2 || args.length > 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_reset_incorrect_usage", player))));
            return false; // Must specify the player to reset.
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("player_not_online", player))).replace("{player}", args[1]));
            return false;
        }

        // Resetting is a set to zero, the same service call that the set subcommand uses.
        EconomyResponse response = plugin.getEconomyService().setBalance(target, 0);
        if (response.transactionSuccess()) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor( plugin.getLanguageManager().getMessage("economy_cmd_eco_reset_success", player))).replace("{player}", target.getName()));
        } else {
            // On failure, the economy service's own error text is appended to the fixed error line
            // instead of a translated message.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " §c¡Error 519! Error: " + response.errorMessage));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Bukkit counts the word being typed as an argument, so one argument means the subcommand
        // is being typed and two mean the player name, e.g. "/eco give St" gives args {"give",
        // "St"}.
        if (args.length == 1) {
            // The full list is returned every time, without filtering by what has been typed so
            // far.
            return Arrays.asList("give", "remove", "set", "reset");
        } else if (args.length == 2) {
            List<String> playerNames = new ArrayList<>();
            // Only online players are suggested, even though the handlers also accept offline
            // names.
            for (Player player : Bukkit.getOnlinePlayers()) {
                playerNames.add(player.getName());
            }
            return playerNames;
        } else {
            // No suggestions are offered for the amount position or beyond.
            return Collections.emptyList();
        }
    }
}
