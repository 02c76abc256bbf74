/*
 * Swaps the item in a player's main hand with the one in their helmet slot, so any held item can
 * be worn on the head. Only players can use it, it takes no arguments, and it refuses an empty
 * hand. The previous helmet, which may be empty, moves into the hand.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class HatCommand implements CommandExecutor {

    private Main plugin;

    public HatCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders get a fixed, untranslated message, because getMessage is called here
        // with a Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return true;
        }
        Player player = (Player) sender;

        if (args.length > 0) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("hat_cmd_incorrect_usage", player))));
            return true;
        }

        PlayerInventory inventory = player.getInventory();
        ItemStack itemInHand = inventory.getItemInMainHand();
        ItemStack helmet = inventory.getHelmet();

        // Only AIR counts as an empty hand; any other held material is accepted as a hat.
        if (itemInHand.getType() == Material.AIR) {
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("hat_cmd_no_item_in_had", player))));
            return true;
        }

        // The helmet was read before this write, so the old helmet can still be handed back in the
        // next step instead of being overwritten and lost.
        inventory.setHelmet(itemInHand);
        inventory.setItemInMainHand(helmet);

        player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("hat_cmd_success", player))));

        return true;
    }
}
