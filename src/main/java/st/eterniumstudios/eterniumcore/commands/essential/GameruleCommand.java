/*
 * Reads or sets a game rule in the world the sending player is in, and suggests rule names and
 * value hints. With one argument it looks the rule up by name and reports its current value. With
 * two it converts the value to the rule's type through setGameRule and reports success or a bad
 * value. Only players may run it, since the world comes from the player. Placeholders in the
 * language-manager messages are filled in after colour translation.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameRule;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class GameruleCommand implements CommandExecutor, TabCompleter {

    private Main plugin;

    public GameruleCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return true;
        }

        Player player = (Player) sender;

        if (args.length < 1) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamerule_cmd_incorrect_usage", player))));
            return true;
        }

        String gameruleName = args[0];
        // Looked up through GameRule.getByName. An unknown name yields null and is reported with
        // the name exactly as typed.
        GameRule gamerule = GameRule.getByName(gameruleName);

        if (gamerule == null) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamerule_cmd_incorrect_rule", player))).replace("{gamerule}", gameruleName));
            return true;
        }

        if (args.length == 1) {
            // Without a value, the current setting is read from the player's world and shown with
            // String.valueOf, e.g. "true" or "3".
            Object value = player.getWorld().getGameRuleValue(gamerule);
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player)+ " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamerule_cmd_set_rule", player))).replace("{gamerule}", gameruleName).replace("{value}", String.valueOf(value)));
        } else {
            // Any arguments past the second are ignored.
            String newValue = args[1];
            boolean success = setGameRule(player, gamerule, newValue);

            // On success the value shown is the raw argument, e.g. "TRUE" stays upper case even
            // though the stored value is true.
            if (success) {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamerule_cmd_success", player))).replace("{gamerule}", gameruleName).replace("{value}", newValue));
            } else {
                player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamerule_cmd_incorrect_value", player))));
            }
        }

        return true;
    }

    /**
     * Converts the text to the rule's value type and applies it to the player's current world.
     * Booleans accept only "true" or "false" in any case, because Boolean.parseBoolean would turn
     * other text into false. Integers use Integer.parseInt, so "10" works but "10.5" or an
     * overflowing number gives false. Other rule types also give false, and otherwise the result
     * is World.setGameRule's own success flag.
     */
    private boolean setGameRule(Player player, GameRule rule, String value) {
        if (rule.getType() == Boolean.class) {
            if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                return false;
            }
            return player.getWorld().setGameRule(rule, Boolean.parseBoolean(value));
        } else if (rule.getType() == Integer.class) {
            try {
                return player.getWorld().setGameRule(rule, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // First argument: every rule whose name starts with the typed text, compared in lower
            // case.
            for (GameRule rule : GameRule.values()) {
                if (rule.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(rule.getName());
                }
            }
        } else if (args.length == 2) {
            GameRule rule = GameRule.getByName(args[0]);
            if (rule != null) {
                if (rule.getType() == Boolean.class) {
                    completions.add("true");
                    completions.add("false");
                } else if (rule.getType() == Integer.class) {
                    // Integer rules get a placeholder hint rather than real values. Other types
                    // get nothing.
                    completions.add("[<value>]");
                }
            }
        }

        return completions;
    }
}
