/*
 * Changes a player's health through /heal. With no arguments the sender is healed by 20. With one
 * argument, a number heals the sender by that amount and anything else is taken as a player name
 * to heal by 20. With two arguments, the first names a player and the second gives the amount.
 * Every path ends in healPlayer, which clamps the result between 0 and max health.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class HealCommand implements CommandExecutor {

    private Main plugin;

    public HealCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the "heal" command name is handled; any other command routed to this executor
        // returns false.
        if (command.getName().equalsIgnoreCase("heal")) {
            if (args.length == 0) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    healPlayer(player, 20);
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("heal_cmd_success", player))));
                } else {
                    sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
                }
                return true;
            } else if (args.length == 1) {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    try {
                        // A purely numeric argument is always read as an amount for the sender;
                        // only a parse failure falls through to the player-name lookup.
                        int amount = Integer.parseInt(args[0]);
                        healPlayer(player, amount);
                        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("heal_cmd_success_two", player)).replace("{amount}", String.valueOf(amount))));
                    } catch (NumberFormatException e) {
                        // getPlayer matches online names by prefix, unlike the exact lookup in
                        // GiveCommand.
                        Player target = Bukkit.getPlayer(args[0]);
                        if (target != null) {
                            healPlayer(target, 20);
                            sender.sendMessage(MUtils.getMColor(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("heal_cmd_healed_to_player", player))).replace("{player}", target.getName())));
                        } else {
                            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", player))));
                        }
                    }
                } else {
                    // A console sender with one argument gets this fixed message and nothing is
                    // healed.
                    sender.sendMessage(MUtils.getMColor("&c¡Error 522! Visit:"));
                    sender.sendMessage(MUtils.getMColor("&chttps://www.plugin-docs.example/projects/core/ErrorsList"));
                }
                return true;
            } else if (args.length == 2) {
                // The two-argument form also works from the console, where p is null.
                Player target = Bukkit.getPlayer(args[0]);
                Player p = sender instanceof Player ? (Player) sender : null;
                if (target != null) {
                    try {
                        // A negative amount lowers health, since healPlayer only clamps it.
                        int amount = Integer.parseInt(args[1]);
                        healPlayer(target, amount);
                        sender.sendMessage(MUtils.getMColor(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("heal_cmd_healed_to_player_two", p))).replace("{player}", target.getName()).replace("{amount}", String.valueOf(amount))));
                    } catch (NumberFormatException e) {
                        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("heal_cmd_number_integer_incorrect", p))));
                    }
                } else {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                }
                return true;
            } else {
                Player p = sender instanceof Player ? (Player) sender : null;
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("heal_cmd_incorrect_usage", p))));
                // Returning false here also makes Bukkit print the registered usage text.
                return false;
            }
        }
        return false;
    }

    /**
     * Adds amount to the current health, then clamps the sum between 0 and getMaxHealth(). For
     * example, with a max of 20, health 15 + 20 becomes 20, and health 10 + (-15) becomes 0.
     */
    private void healPlayer(Player player, int amount) {
        double maxHealth = player.getMaxHealth();
        double newHealth = Math.max(0, Math.min(player.getHealth() + amount, maxHealth));
        player.setHealth(newHealth);
    }
}
