/*
 * Toggles whether a player may fly, either for the sender or for a named online player, and
 * suggests online player names for the first argument. Console senders must name a target. Players
 * toggle themselves with no argument, or a target with one argument. Each branch flips
 * getAllowFlight, picks the localized enabled or disabled word, and messages the sender and, for a
 * named target, that target too. Every message lookup is keyed by the sending player, which is
 * null for the console.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class FlyCommand implements CommandExecutor, TabCompleter {

    private Main plugin;
    /**
     * Compared with the target's name in the console branch. A target whose name equals it,
     * ignoring case, is shown with this exact spelling.
     */
    private static final String CONSOLE_NAME = "Console";

    public FlyCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Null for non-player senders, yet it is still passed to every message lookup below,
        // including in the console branch.
        Player p = sender instanceof Player ? (Player) sender : null;

        // Base for the usage text. The console branch appends "<player>", because a target is
        // required there. The player branch appends "[player]", because it is optional.
        String commandName = "fly";

        if (!(sender instanceof Player)) {
            // The console has no flight of its own to toggle, so exactly one argument, the target
            // name, is required.
            if (args.length != 1) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("fly_cmd_incorrect_usage", p)))
                        .replace("{command}", commandName + " <player>"));
                return true;
            }

            // Bukkit.getPlayer finds only online players, so an offline name gets the not-online
            // message.
            Player target = Bukkit.getPlayer(args[0]);

            if (target == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                return true;
            }

            // Flips the permission to fly, not the current flying state. E.g. a target with
            // allowFlight false becomes true, and the status word is the "enabled" message.
            boolean newFlightStatus = !target.getAllowFlight();
            target.setAllowFlight(newFlightStatus);

            String flyStatus = newFlightStatus ? MUtils.getMColor(plugin.getLanguageManager().getMessage("enabled", p)) : MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled", p));
            String message = MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("fly_cmd_for_player_by_console", p))
                    .replace("{flystatus}", flyStatus)
                    .replace("{player}", target.getName().equalsIgnoreCase(CONSOLE_NAME) ? CONSOLE_NAME : target.getName()));
            sender.sendMessage(message);

            // The target's notice is also looked up with the sender's key (null here), not with
            // the target.
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("fly_cmd_changed", p))
                    .replace("{flystatus}", flyStatus)));
            return true;

        }

        // Si es un jugador

        if (args.length == 0) {
            // No argument: the player toggles their own flight and gets a single status message.
            boolean newFlightStatus = !p.getAllowFlight();
            p.setAllowFlight(newFlightStatus);

            String flyStatus = newFlightStatus ? MUtils.getMColor(plugin.getLanguageManager().getMessage("enabled", p)) : MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled", p));
            String message = MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("fly_cmd_status", p)).replace("{flystatus}", flyStatus));
            p.sendMessage(message);

        } else if (args.length == 1) {
            // One argument: toggles a named online player, and both the sender and the target get
            // messages localized for the sender. If the name is the sender's own, they receive
            // both messages.
            Player target = Bukkit.getPlayer(args[0]);

            if (target == null) {
                p.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                return true;
            }

            boolean newFlightStatus = !target.getAllowFlight();
            target.setAllowFlight(newFlightStatus);

            String flyStatus = newFlightStatus ? MUtils.getMColor(plugin.getLanguageManager().getMessage("enabled", p)) : MUtils.getMColor(plugin.getLanguageManager().getMessage("disabled", p));
            String message = MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("fly_cmd_for_player_by_player", p))
                    .replace("{flystatus}", flyStatus)
                    .replace("{player}", target.getName()));
            p.sendMessage(message);

            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("fly_cmd_changed", p))
                    .replace("{flystatus}", flyStatus)));

        } else {
            // Two or more arguments get the usage text with "[player]". Here {command} is replaced
            // before colour translation, while the console branch replaces it after.
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("fly_cmd_incorrect_usage", p).replace("{command}", commandName + " [player]"))));
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Only the first argument is completed, with every online player's name. The names are not
        // filtered by the typed prefix here.
        if (args.length == 1) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
        }

        return completions;
    }
}
