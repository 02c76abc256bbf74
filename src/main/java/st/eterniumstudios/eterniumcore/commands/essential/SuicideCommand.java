/*
 * Lets a player kill themselves with /suicide and then shows the same localized text as a title
 * and as a chat message.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class SuicideCommand implements CommandExecutor {

    private Main plugin;

    public SuicideCommand(Main plugin){
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (!(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            // Returning false makes Bukkit also print the command's usage string from plugin.yml,
            // in addition to the custom message.
            return false;
        }

        Player p = (Player) sender;

        if (args.length > 0) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("suicide_cmd_incorrect_usage", p))));
            return false;
        }

        // Setting health to zero kills the player through the normal death handling.
        p.setHealth(0.0);
        // Title timings are in ticks: 10 to fade in, 40 to stay and 20 to fade out, which is 0.5,
        // 2 and 1 seconds.
        p.sendTitle(MUtils.getMColor(plugin.getLanguageManager().getMessage("suicide_cmd_suicide", p)), "", 10, 40, 20);
        p.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                MUtils.getMColor(plugin.getLanguageManager().getMessage("suicide_cmd_suicide", p))));

        return true;
    }
}
