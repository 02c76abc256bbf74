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
            return false;
        }

        Player p = (Player) sender;

        if (args.length > 0) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("suicide_cmd_incorrect_usage", p))));
            return false;
        }

        if (sender instanceof Player) {
            Player player = (Player) sender;
            player.setHealth(0.0);
            player.sendTitle(MUtils.getMColor(plugin.getLanguageManager().getMessage("suicide_cmd_suicide", player)), "", 10, 40, 20);
            player.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player) + " " +
                    MUtils.getMColor(plugin.getLanguageManager().getMessage("suicide_cmd_suicide", player))));
        }

        return true;
    }
}
