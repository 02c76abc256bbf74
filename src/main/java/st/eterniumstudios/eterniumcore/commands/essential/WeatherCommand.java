/*
 * Sets the weather in the calling player's own world from a single argument and offers the three
 * choices on tab completion. The console is turned away first, and any argument count other than
 * one gets the usage text, so only one keyword reaches the switch. Each accepted keyword sets both
 * the storm and the thunder flag, then sends its own localized message.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class WeatherCommand implements CommandExecutor, TabCompleter {

    private Main plugin;

    public WeatherCommand(Main plugin){
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Null unless the sender is a player.
        Player p = sender instanceof Player ? (Player) sender : null;
        if (sender instanceof ConsoleCommandSender) {
            sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            return false;
        }

        // Zero arguments and more than one argument both get the same localized usage message and
        // return false.
        if (args.length == 0) {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("weather_cmd_incorrect_usage", p))));
            return false;
        }
        if (args.length > 1) {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("weather_cmd_incorrect_usage", p))));
            return false;
        }

        // Senders past the console check can still be neither player nor console, such as a
        // command block; they fall through to the error notice in the else branch.
        if (sender instanceof Player) {
            World world = p.getWorld();
            // Keywords ignore case. "sun" and "clear" set the same state, storm and thunder off,
            // and differ only in the message key; "rain" turns the storm on with thunder off, and
            // no keyword turns thunder on.
            switch (args[0].toLowerCase()) {
                case "sun":
                    world.setStorm(false);
                    world.setThundering(false);
                    sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("weather_cmd_sun", p))));
                    break;
                case "rain":
                    world.setStorm(true);
                    world.setThundering(false);
                    sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("weather_cmd_rain", p))));
                    break;
                case "clear":
                    world.setStorm(false);
                    world.setThundering(false);
                    sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("weather_cmd_clear", p))));
                    break;
                // An unknown keyword changes nothing and returns false.
                default:
                    sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("unknown_sub_cmd", p))));
                    return false;
            }
            return true;
        } else {
            sender.sendMessage(MUtils.getMColor("&c¡Error 524! Visit:"));
            sender.sendMessage(MUtils.getMColor("&chttps://www.studio.example/projects/Core/ErrorsList"));
        }
        return false;
    }

    /**
     * Offers the three keywords for the first argument only, without filtering by what has been
     * typed, and an empty list for later arguments.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();

        if (args.length == 1) {
            suggestions.add("sun");
            suggestions.add("rain");
            suggestions.add("clear");
        }

        return suggestions;
    }
}
