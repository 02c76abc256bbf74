/*
 * Lets a player open a workstation screen by typing "open" and then a station name, and suggests
 * those words while they type. onCommand turns away non-player senders. It matches the second
 * argument against fixed station names in any case, opens the matching inventory or screen, and
 * reports success through language-manager messages with the station name filled in. Tab
 * completion offers "open" first and then the WORKSTATIONS list, filtered by what has been typed
 * so far. The only state is the plugin reference used for message lookup and the fixed suggestion
 * list.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class CWorksCommand implements CommandExecutor, TabCompleter {

    private Main plugin;
    /**
     * Suggestions for the second argument. They are upper case while onCommand lowercases its
     * input, so the two agree only because both sides ignore case. "SMITHINGTABLE" here maps to
     * the SMITHING inventory type in onCommand.
     */
    private final List<String> WORKSTATIONS = Arrays.asList("FURNACE", "BREWING", "ENCHANTING", "ANVIL", "WORKBENCH", "SMITHINGTABLE", "GRINDSTONE", "STONECUTTER");

    public CWorksCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players can be shown an inventory, so other senders get a fixed message. The method
        // still returns true, so Bukkit prints no usage string.
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return true;
        }

        Player player = (Player) sender;

        // Any other shape, such as "open" alone or three arguments, falls through to the usage
        // message.
        if (args.length == 2 && args[0].equalsIgnoreCase("open")) {
            // Lowercased once so the switch labels match any casing. This lowercased form is also
            // what the success message shows, e.g. "Anvil" is shown as "anvil".
            String workstation = args[1].toLowerCase();

            switch (workstation) {
                case "anvil":
                    // A null holder means the inventory is not tied to any block in the world.
                    player.openInventory(Bukkit.createInventory(null, InventoryType.ANVIL));
                    break;
                case "furnace":
                    player.openInventory(Bukkit.createInventory(null, InventoryType.FURNACE));
                    break;
                case "brewing":
                    player.openInventory(Bukkit.createInventory(null, InventoryType.BREWING));
                    break;
                case "enchanting":
                    // A null location uses the player's own position, and force=true opens the
                    // screen even with no table there.
                    player.openEnchanting(null, true);
                    break;
                case "workbench":
                    player.openWorkbench(null, true);
                    break;
                case "smithingtable":
                    try {
                        // The type is looked up by name at run time. When the server's
                        // InventoryType has no such constant, valueOf throws
                        // IllegalArgumentException, the player gets an error notice, and the
                        // method returns before the success message.
                        player.openInventory(Bukkit.createInventory(null, InventoryType.valueOf("SMITHING")));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(MUtils.getMColor("&c¡Error 521! Visit:"));
                        player.sendMessage(MUtils.getMColor("&chttps://www.studio.example/projects/Core/ErrorsList"));
                        return true;
                    }
                    break;
                case "grindstone":
                    try {
                        // Same by-name lookup and the same early-return error path as the smithing
                        // case.
                        player.openInventory(Bukkit.createInventory(null, InventoryType.valueOf("GRINDSTONE")));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(MUtils.getMColor("&c¡Error 521! Visit:"));
                        player.sendMessage(MUtils.getMColor("&chttps://www.studio.example/projects/Core/ErrorsList"));
                        return true;
                    }
                    break;
                case "stonecutter":
                    try {
                        // Same by-name lookup and the same early-return error path as the smithing
                        // case.
                        player.openInventory(Bukkit.createInventory(null, InventoryType.valueOf("STONECUTTER")));
                    } catch (IllegalArgumentException e) {
                        player.sendMessage(MUtils.getMColor("&c¡Error 521! Visit:"));
                        player.sendMessage(MUtils.getMColor("&chttps://www.studio.example/projects/Core/ErrorsList"));
                        return true;
                    }
                    break;
                default:
                    // Unknown station names get the incorrect-work message and return early, so no
                    // success message follows.
                    player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("cworks_cmd_incorrect_work", player))));
                    return true;
            }

            // Reached only after a case breaks. {works} is replaced after colour translation, so
            // the inserted name is shown exactly as lowercased above.
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("cworks_cmd_success", player)))
                    .replace("{works}", workstation));
        } else {
            sendUsageMessage(player);
        }

        return true;
    }

    /**
     * Sends the prefix and the usage text, each passed through colour translation.
     */
    private void sendUsageMessage(Player player) {
        player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("cworks_cmd_incorrect_usage", player))));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // The first word offers only "open". The second word offers station names, but only after
        // "open". Later words get nothing.
        if (args.length == 1) {
            completions.add("open");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("open")) {
            completions.addAll(WORKSTATIONS);
        }

        // Keeps suggestions whose lowercase form starts with the lowercased current word, e.g.
        // typing "gr" as the second word leaves only GRINDSTONE.
        return completions.stream()
                .filter(c -> c.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
