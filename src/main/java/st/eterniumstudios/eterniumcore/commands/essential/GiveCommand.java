/*
 * Handles a give command that takes exactly three arguments: a target (a player name, or "*" for
 * everyone online), an item (a material name or a numeric index), and an amount. onCommand checks
 * the arguments in that order and stops at the first failure with a localized message. It then
 * adds the items to the target inventories and reports how many actually fit. onTabComplete
 * suggests online players, lowercase material names or common stack sizes, depending on which
 * argument is being typed.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class GiveCommand implements CommandExecutor, TabCompleter {

    private final Main plugin;

    public GiveCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // p is null when the console runs the command, and it is passed to getMessage in that
        // form.
        Player p = sender instanceof Player ? (Player) sender : null;
        // Returning false also makes Bukkit print the command's registered usage text after this
        // message.
        if (args.length != 3) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_incorrect_usage", p)));
            return false;
        }

        String playerName = args[0];

        Player player = null;
        // "*" must match exactly, and player stays null in that case; it is only dereferenced in
        // the single-target branch.
        boolean isAllPlayers = playerName.equals("*");
        if (!isAllPlayers) {
            // getPlayerExact needs the full name rather than a prefix.
            player = Bukkit.getPlayerExact(playerName);
            if (player == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                return false;
            }
        }

        String itemNameOrId = args[1];
        Material material = getMaterialByNameOrId(itemNameOrId);
        if (material == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_unknow_itemId", p))));
            return false;
        }

        // isNumeric performs the same parse, so the parseInt below cannot throw.
        if (!isNumeric(args[2])) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_number_integer_incorrect", p))));
            return false;
        }

        int amount = Integer.parseInt(args[2]);
        // The limit is 36 * 64 = 2304, so for example "0" and "2305" are both rejected.
        if (amount <= 0 || amount > 36 * 64) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_number_items_max", p))));
            return false;
        }

        ItemStack itemStack = new ItemStack(material, amount);
        if (isAllPlayers) {
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                // firstEmpty() returns -1 when no slot is empty; such a player is skipped even if
                // a matching partial stack could still take items.
                if (onlinePlayer.getInventory().firstEmpty() == -1) {
                    onlinePlayer.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_your_inv_is_full", p))));
                } else {
                    // addItem returns the leftovers that did not fit. Subtracting their total from
                    // amount gives the count actually placed: for 100 requested with 36 left over,
                    // 64 were given. Each player gets a new ItemStack.
                    int given = amount - onlinePlayer.getInventory().addItem(new ItemStack(material, amount)).values().stream().mapToInt(ItemStack::getAmount).sum();
                    onlinePlayer.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_given_itemId", p)).replace("{amount}", String.valueOf(given)).replace("{item}", material.name()).replace("{player}", onlinePlayer.getName())));
                }
            }
        } else {
            if (player.getInventory().firstEmpty() == -1) {
                // The player name is compared exactly as typed, and a match selects the "your
                // inventory" wording for a sender targeting themselves.
                if (p != null && p.getName().equals(playerName)) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_your_inv_is_full", p))));
                } else {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_player_inv_is_full", p)).replace("{player}", playerName)));
                }
            } else {
                int given = amount - player.getInventory().addItem(itemStack).values().stream().mapToInt(ItemStack::getAmount).sum();
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_given_itemId", p)).replace("{amount}", String.valueOf(given)).replace("{item}", material.name()).replace("{player}", playerName)));
                // The target hears about the gift unless they are the sender; here {player} is
                // filled with the sender's name instead.
                if (!sender.equals(player)) {
                    player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("give_cmd_given_itemId", p)).replace("{amount}", String.valueOf(given)).replace("{item}", material.name()).replace("{player}", sender.getName())));
                }
            }
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();

        // args.length is the position of the word being typed, including a partial or empty last
        // word.
        if (args.length == 1) {
            suggestions.addAll(Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getName).collect(Collectors.toList()));
        } else if (args.length == 2) {
            for (Material material : Material.values()) {
                suggestions.add(material.name().toLowerCase());
            }
        } else if (args.length == 3) {
            suggestions.addAll(Arrays.asList("1", "16", "32", "64"));
        }

        // Keeps suggestions that start with the last word, ignoring case; beyond the third
        // argument the list is empty.
        return suggestions.stream().filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase())).collect(Collectors.toList());
    }

    /**
     * Accepts "#N", a plain "N", or a name. Both numeric forms index Material.values() by
     * position, so "#5" and "5" both give Material.values()[5], and the result follows the enum
     * order of the running server. Index 0 and out-of-range numbers yield null. Names go through
     * matchMaterial, and an unmatched name also leaves null.
     */
    private Material getMaterialByNameOrId(String nameOrId) {
        Material material = null;

        if (nameOrId.startsWith("#") && isNumeric(nameOrId.substring(1))) {
            int itemId = Integer.parseInt(nameOrId.substring(1));
            if (itemId > 0 && itemId < Material.values().length) {
                material = Material.values()[itemId];
            }
        } else if (isNumeric(nameOrId)) {
            int itemId = Integer.parseInt(nameOrId);
            if (itemId > 0 && itemId < Material.values().length) {
                material = Material.values()[itemId];
            }
        } else {
            material = Material.matchMaterial(nameOrId);
        }

        return material;
    }

    /**
     * Succeeds only for strings that parse as an int: "-3" passes, while "1.5" and numbers beyond
     * the int range fail.
     */
    private boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
