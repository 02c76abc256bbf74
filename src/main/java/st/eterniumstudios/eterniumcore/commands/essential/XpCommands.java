/*
 * Runs a player-only experience command with four subcommands: add, remove, set and reset. Each
 * takes a type word ("exp" or "level") and an online player's name, and all but reset also take a
 * number. onCommand rejects non-player senders, then sends the lowercased first argument to one
 * handler. Each handler checks the argument count, finds the target with Bukkit.getPlayer,
 * validates the number and the type, and changes the target through the Player experience API. It
 * reports back with language-manager messages prefixed by "prefix", with placeholders filled in.
 * onTabComplete offers words for the same positions the handlers read: args[1] is the type,
 * args[2] the player and args[3] the number.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class XpCommands implements CommandExecutor, TabCompleter {

    /**
     * Used only to reach the language manager, which picks each message for the command sender.
     */
    private final Main plugin;
    /**
     * Integer.parseInt already rejects anything above 2147483647, so these lower caps only matter
     * between the two. For example, "1000000000" parses but is then refused by add and set. Remove
     * and reset never check these caps.
     */
    private static final int XP_LIMIT = 999999999;
    private static final int LEVEL_LIMIT = 999999999;

    public XpCommands(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Fixed, uncoloured-by-locale text, because every language lookup below needs a Player to
        // choose the language.
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return false;
        }

        // p is only used to pick the message language. The player whose experience changes is
        // resolved separately in each handler.
        Player p = (Player) sender;

        // A bare command with no subcommand gets the general usage message. Returning false also
        // lets Bukkit show the plugin.yml usage line.
        if (args.length == 0) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_incorrect_usage", p))));
            return false;
        }

        // Lowercasing makes "ADD" and "Add" match. The full args array is passed on, so the
        // handlers read the type, player and number at positions 1 to 3.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "add": return handleAdd(sender, args);
            case "remove": return handleRemove(sender, args);
            case "set": return handleSet(sender, args);
            case "reset": return handleReset(sender, args);
            default: sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("unknown_sub_cmd", p))));
                return false;
        }
    }

    /**
     * Accepts exactly four arguments: add <exp|level> <player> <number>. The cast depends on
     * onCommand having already rejected non-player senders.
     */
    private boolean handleAdd(CommandSender sender, String[] args) {
        Player p = (Player) sender;

        // Lengths 1 to 3 and the fallthrough below all send the same usage message. The separate
        // branches make no difference to the outcome.
        if (args.length == 1) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_add_incorrect_usage", p))));
            return false;
        }

        if (args.length == 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_add_incorrect_usage", p))));
            return false;
        }

        if (args.length == 3) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_add_incorrect_usage", p))));
            return false;
        }

        // The checks run in a fixed order: online target, then number, then type. So "/xp add foo
        // Nobody abc" reports the offline player, not the bad number or bad type.
        if (args.length == 4) {
            String type = args[1].toLowerCase();
            String playerName = args[2];
            String numberStr = args[3];

            Player target = Bukkit.getPlayer(playerName);
            // The failure message echoes the name as typed, while the success message later uses
            // target.getName().
            if (target == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p)).replace("{player}", playerName)));
                return false;
            }

            int number;
            try {
                number = Integer.parseInt(numberStr);
                // Zero and negatives are turned into a NumberFormatException so they share the
                // message used for non-numeric text. "0", "-5", "abc" and "2147483648" all end up
                // in the catch block.
                if (number <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_number_integer_incorrect", p))));
                return false;
            }

            if (type.equals("exp")) {
                if (number > XP_LIMIT) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                            + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_exp_limit", p)).replace("{exp_limit}", String.valueOf(XP_LIMIT))));
                    return false;
                }
                // giveExp adds raw experience points, which can carry the player over one or more
                // level boundaries. The level branch instead adds whole levels with giveExpLevels.
                target.giveExp(number);
            } else if (type.equals("level")) {
                if (number > LEVEL_LIMIT) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                            + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_level_limit", p)).replace("{level_limit}", String.valueOf(LEVEL_LIMIT))));
                    return false;
                }
                target.giveExpLevels(number);
            } else {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_add_incorrect_args", p))));
                return false;
            }

            // Placeholders are replaced after colour translation. {type} receives the lowercased
            // word, so it is always "exp" or "level" here.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_add_success", p)).replace("{number}", String.valueOf(number)).replace("{player}", target.getName()).replace("{type}", type)));

            return true;
        }

        // Only reached when there are more than four arguments.
        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_add_incorrect_usage", p))));
        return false;
    }

    /**
     * Same argument layout and check order as handleAdd. Instead of the caps, it refuses to take
     * away more than the target has.
     */
    private boolean handleRemove(CommandSender sender, String[] args) {
        Player p = (Player) sender;

        if (args.length == 1) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_remove_incorrect_usage", p))));
            return false;
        }

        if (args.length == 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_remove_incorrect_usage", p))));
            return false;
        }

        if (args.length == 3) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_remove_incorrect_usage", p))));
            return false;
        }

        if (args.length == 4) {
            String type = args[1].toLowerCase();
            String playerName = args[2];
            String numberStr = args[3];

            Player target = Bukkit.getPlayer(playerName);
            if (target == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p)).replace("{player}", playerName)));
                return false;
            }

            int number;
            try {
                number = Integer.parseInt(numberStr);
                // As in add, zero and negative amounts are rejected with the generic number
                // message.
                if (number <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_number_integer_incorrect", p))));
                return false;
            }

            if (type.equals("exp")) {
                // Compares against the total-experience counter rather than the level or the bar.
                // For example, with a total of 50, removing 80 is refused, while removing 50 is
                // allowed.
                if (target.getTotalExperience() < number) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                            + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_remove_no_exp", p)).replace("{player}", playerName)));
                    return false;
                }
                // A negated amount makes giveExp subtract points.
                target.giveExp(-number);
            } else if (type.equals("level")) {
                // The check uses the current level, so a player at level 10 can lose exactly 10
                // levels and reach 0, but not 11.
                if (target.getLevel() < number) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                            + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_remove_no_level", p)).replace("{player}", playerName)));
                    return false;
                }
                target.giveExpLevels(-number);
            } else {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_remove_incorrect_args", p))));
                return false;
            }

            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_remove_success", p)).replace("{type}", type).replace("{player}", target.getName()).replace("{number}", String.valueOf(number))));
            return true;
        }

        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_remove_incorrect_usage", p))));
        return false;
    }

    /**
     * Same four-argument layout as add. It replaces the current value instead of adding to it.
     */
    private boolean handleSet(CommandSender sender, String[] args) {
        Player p = (Player) sender;

        if (args.length == 1) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_set_incorrect_usage", p))));
            return false;
        }

        if (args.length == 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_set_incorrect_usage", p))));
            return false;
        }

        if (args.length == 3) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_set_incorrect_usage", p))));
            return false;
        }

        if (args.length == 4) {
            String type = args[1].toLowerCase();
            String playerName = args[2];
            String numberStr = args[3];

            Player target = Bukkit.getPlayer(playerName);
            if (target == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p)).replace("{player}", playerName)));
                return false;
            }

            int number;
            try {
                number = Integer.parseInt(numberStr);
                // Unlike add and remove, zero is accepted here, so "set exp <player> 0" or "set
                // level <player> 0" is valid.
                if (number < 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_number_integer_incorrect", p))));
                return false;
            }

            if (type.equals("exp")) {
                if (number > XP_LIMIT) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                            + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_exp_limit", p)).replace("{exp_limit}", String.valueOf(XP_LIMIT))));
                    return false;
                }
                // Clears the bar progress, the level and the total before giving points, so the
                // result is built from nothing. For example, a level-5 player set to 20 exp is
                // first zeroed and then given 20 points. The order matters: giving first would add
                // to the old values.
                target.setExp(0);
                target.setLevel(0);
                target.setTotalExperience(0);
                target.giveExp(number);
            } else if (type.equals("level")) {
                if (number > LEVEL_LIMIT) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                            + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_level_limit", p)).replace("{level_limit}", String.valueOf(LEVEL_LIMIT))));
                    return false;
                }
                // Only the level changes. The bar progress and the total counter keep their
                // previous values.
                target.setLevel(number);
            } else {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_set_incorrect_args", p))));
                return false;
            }

            // The success message reports the requested number, not a value read back from the
            // player.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_set_success", p)).replace("{type}", type).replace("{player}", target.getName()).replace("{number}", String.valueOf(number))));
            return true;
        }

        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_set_incorrect_usage", p))));
        return false;
    }

    /**
     * Accepts exactly three arguments: reset <exp|level> <player>. There is no number to parse,
     * and four or more arguments fall through to the usage message.
     */
    private boolean handleReset(CommandSender sender, String[] args) {
        Player p = (Player) sender;

        if (args.length == 1) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_reset_incorrect_usage", p))));
            return false;
        }

        if (args.length == 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_reset_incorrect_usage", p))));
            return false;
        }

        if (args.length == 3) {
            // Reading args[2] before args[1] does not matter. The positions still mean player and
            // type, as in the other handlers.
            String playerName = args[2];
            String type = args[1].toLowerCase();

            Player target = Bukkit.getPlayer(playerName);
            if (target == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p)).replace("{player}", playerName)));
                return false;
            }

            if (type.equals("exp")) {
                // Refuses when the counter is already 0, so a reset with nothing to clear returns
                // false instead of reporting success.
                if (target.getTotalExperience() == 0) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                            + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_reset_no_exp", p)).replace("{player}", playerName)));
                    return false;
                }
                // Only the total counter is cleared here. The level and the bar progress are left
                // as they were, because this branch makes no setLevel or setExp call.
                target.setTotalExperience(0);
            } else if (type.equals("level")) {
                // The level branch checks and clears only the level, again leaving the bar
                // progress and the total counter untouched.
                if (target.getLevel() == 0) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                            + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_reset_no_level", p)).replace("{player}", playerName)));
                    return false;
                }
                target.setLevel(0);
            } else {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                        + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_reset_incorrect_args", p))));
                return false;
            }

            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                    + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_reset_success", p)).replace("{player}", target.getName()).replace("{type}", type)));
            return true;
        }

        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)
                + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("xp_cmd_reset_incorrect_usage", p))));
        return false;
    }

    /**
     * args.length counts the word being typed, so length 1 means the subcommand is being entered.
     * The lists are returned whole, without filtering by what has been typed so far.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return Arrays.asList("add", "remove", "set", "reset");
        } else if (args.length == 3) {
            List<String> playerNames = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                playerNames.add(player.getName());
            }
            return playerNames;
        } else if (args.length == 2) {
            // Offers the only two type words the handlers accept.
            return Arrays.asList("exp", "level");
        } else if (args.length == 4) {
            // An empty list gives no suggestions for the number. This also applies to reset, which
            // has no fourth argument.
            return new ArrayList<>();
        }
        // For five or more words, null hands completion back to Bukkit's default behaviour.
        return null;
    }
}
