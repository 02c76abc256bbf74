/*
 * Changes a player's game mode. It works through a general command that takes a mode name and an
 * optional player, or through shortcut commands whose name fixes the mode: gmc creative, gmsp
 * spectator, gms survival, gma adventure. onCommand dispatches on the registered command name.
 * "gamemode" goes to handleGamemodeCommand, which parses the mode with getGameModeFromString, and
 * other names are handled inline. Both paths resolve a target (a named online player, else the
 * sending player) and do nothing when that mode is already set. Otherwise they set it and notify
 * the target and, when different, the sender. Tab completion offers mode names and then player
 * names for the general command, and player names for shortcuts.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class GamemodeCommands implements CommandExecutor, TabCompleter {

    private Main plugin;
    /**
     * Suggestions for the general command. They are lowercase, so the lowercased typed prefix can
     * be matched directly.
     */
    private static final List<String> GAMEMODES = Arrays.asList("creative", "spectator", "survival", "adventure");

    public GamemodeCommands(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The registered command name, not the alias typed, decides which path runs, so an alias
        // of a shortcut still maps to that shortcut's mode.
        String commandName = command.getName().toLowerCase();

        Player p = sender instanceof Player ? (Player) sender : null;

        // Every name other than "gamemode" goes to the shortcut branch below, which accepts at
        // most one argument.
        if (commandName.equalsIgnoreCase("gamemode")) {
            return handleGamemodeCommand(sender, args);
        } else {
            // For shortcut commands like gmc, gms, etc.
            if (args.length > 1) {
                // Players get the localized usage text with "[player]". The console gets a fixed
                // English line with "<player>", since it must name someone.
                String errorMessage = MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_incorrect_usage", p));
                if (sender instanceof Player) { // Check if the sender is a player
                    errorMessage = MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + errorMessage.replace("{command}", commandName + " [player]"));
                } else { // Otherwise, assume it's the console
                    errorMessage = MUtils.getMColor("&cUsage: /{command}").replace("{command}", commandName + " <player>");
                }
                sender.sendMessage(errorMessage);
                // Returning false makes Bukkit also send the command's usage string from the
                // plugin description.
                return false;
            }

            GameMode gameMode = null;
            Player target = null;

            // A name outside these four cases leaves gameMode null, which is reported only after a
            // target has been found.
            switch (commandName) {
                case "gmc":
                    gameMode = GameMode.CREATIVE;
                    break;
                case "gmsp":
                    gameMode = GameMode.SPECTATOR;
                    break;
                case "gms":
                    gameMode = GameMode.SURVIVAL;
                    break;
                case "gma":
                    gameMode = GameMode.ADVENTURE;
                    break;
            }

            // Handle the case where the target is specified as an argument
            if (target == null && args.length == 1) {
                // The single argument names the target. An unknown or offline name stops here with
                // the not-online message.
                target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                    return true;
                }
            }

            // If no target is specified and the sender is a player, use the sender as the target
            if (target == null && sender instanceof Player) {
                // With no argument a player targets themselves. The console has no one to target,
                // so it falls to the specific-player message below.
                target = p;
            }

            // If still no target is found, send an error message and return
            if (target == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_specific_player", p))));
                return true;
            }

            // If the gamemode is null, send an error message and return
            if (gameMode == null) {
                // Reached only for a command name that no case matched. Returning false also
                // triggers the usage string.
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_invalid_gamemode", p))));
                return false;
            }

            // Check if the target player's gamemode is already set to the specified gamemode
            if (target.getGameMode() == gameMode) {
                // Holds only when a player has targeted themselves, since the console sender is
                // never a Player.
                if (target.equals(sender)) {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_gamemode_already_set", p))).replace("{gamemode}", gameMode.toString().toLowerCase()));
                } else {
                    sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_gamemode_already_set_to", p))).replace("{gamemode}", gameMode.toString().toLowerCase()).replace("{player}", target.getName()));
                }
                return true;
            }

            // Mode names in messages are the enum constant lowercased, e.g. CREATIVE becomes
            // "creative".
            target.setGameMode(gameMode);
            target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_gamemode_set", p))).replace("{gamemode}", gameMode.toString().toLowerCase()));

            // The sender gets a second confirmation only when they changed someone else.
            if (!target.equals(sender)) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_gamemode_set_to", p))).replace("{player}", target.getName()).replace("{gamemode}", gameMode.toString().toLowerCase()));
            }
        }

        return true;
    }

    /**
     * Handles the general form: the first argument is always the mode and the optional second is
     * the target.
     */
    private boolean handleGamemodeCommand(CommandSender sender, String[] args) {

        Player p = sender instanceof Player ? (Player) sender : null;

        // Text placed in {command} of the usage message. For a player with one argument it is
        // replaced by that player's own name.
        String commandName = "gamemode <gamemode> [player]"; // Mensaje por defecto para la consola, incluye <gamemode> y [player]

        if (sender instanceof Player && args.length == 1) {
            commandName = p.getName(); // Si el emisor es un jugador y hay un argumento, usar el nombre del jugador
        }

        // Three shapes are rejected: no arguments, a single argument from the console (which needs
        // a target), or more than two. E.g. the console sending only "creative" stops here, while
        // "creative <name>" passes on.
        if (args.length == 0 || (args.length == 1 && !(sender instanceof Player)) || args.length > 2) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_incorrect_usage", p))).replace("{command}", commandName));
            return false;
        }

        // The mode is parsed before the target, so an unknown mode is reported even when the
        // player name is also wrong.
        GameMode gameMode = getGameModeFromString(args[0]);

        if (gameMode == null) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_invalid_gamemode", p))));
            return false;
        }

        Player target = null;
        // Two arguments name the target. Otherwise a player targets themselves.
        if (args.length == 2) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("player_not_online", p))));
                return true;
            }
        } else if (sender instanceof Player) {
            target = p;
        } else {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_specific_player", p))));
            return true;
        }

        if (target.getGameMode() == gameMode) {
            if (target.equals(sender)) {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_gamemode_already_set", p))).replace("{gamemode}", gameMode.toString().toLowerCase()));
            } else {
                sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_gamemode_already_set_to", p))).replace("{gamemode}", gameMode.toString().toLowerCase()).replace("{player}", target.getName()));
            }
            return true;
        }

        target.setGameMode(gameMode);
        target.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_gamemode_set", p))).replace("{gamemode}", gameMode.toString().toLowerCase()));

        if (!target.equals(sender)) {
            sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("gamemode_cmd_gamemode_set_to", p))).replace("{player}", target.getName()).replace("{gamemode}", gameMode.toString().toLowerCase()));
        }

        return true;
    }

    /**
     * Matches the four full mode names in any case. Short forms such as "c" or numbers such as "1"
     * are not accepted and give null.
     */
    private GameMode getGameModeFromString(String mode) {
        return switch (mode.toLowerCase()) {
            case "creative" -> GameMode.CREATIVE;
            case "spectator" -> GameMode.SPECTATOR;
            case "survival" -> GameMode.SURVIVAL;
            case "adventure" -> GameMode.ADVENTURE;
            default -> null;
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Uses the registered name as onCommand does, so completions follow the same split.
        if (command.getName().equalsIgnoreCase("gamemode")) {
            if (args.length == 1) {
                // First argument: mode names starting with the typed text, e.g. "s" gives
                // spectator and survival.
                return GAMEMODES.stream()
                        .filter(mode -> mode.startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList());
            } else if (args.length == 2) {
                // Second argument: online player names whose lowercase form starts with the
                // lowercased typed text.
                return Bukkit.getOnlinePlayers().stream()
                        .map(OfflinePlayer::getName)
                        .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        } else { // For gmc, gmsp, gms, gma
            if (args.length == 1) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(OfflinePlayer::getName)
                        .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }
        // Any other argument position, and any later argument for shortcuts, gets no suggestions.
        return new ArrayList<>();
    }
}
