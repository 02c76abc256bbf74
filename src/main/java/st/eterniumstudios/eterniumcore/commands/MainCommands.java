/*
 * Handles the plugin's main command and its tab completion. Players can give info, help, reload or
 * update as the first argument, matched case-insensitively, and an extra argument after a known
 * subcommand only gets a warning. From the console only the exact word "reload" is accepted and
 * everything else is refused. A reload goes through every manager and module the plugin exposes,
 * refreshes each online player's tab and scoreboard, and reloads the language last, just before
 * the confirmation is built.
 */
package st.eterniumstudios.eterniumcore.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.UpdateCallback;
import st.eterniumstudios.eterniumcore.modules.ScoreboardModule;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class MainCommands implements CommandExecutor, TabCompleter {

    private Main plugin;

    public MainCommands(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true in every branch, so Bukkit never adds the command's registered usage text and
     * every error comes from the messages below. The sender type is checked first because the
     * player-only helpers cast the sender to Player.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (!(sender instanceof Player)) {
            // Only the exact lowercase word matches here, unlike the player path, so "RELOAD" is
            // refused. Later arguments are ignored, so "reload now" still reloads.
            if (args.length >= 1 && args[0].equals("reload")) {
                reloadCommandConsole(sender);
                updateTabForAllPlayers();
            } else {
                sender.sendMessage(MUtils.getMColor("&c¡Only players can execute this command!"));
            }
            return true;
        } else {
            if (args.length >= 1) {
                // Lowercasing lets players type "INFO" or "Reload" and still reach the same
                // subcommand.
                String subCommand = args[0].toLowerCase();

                if (subCommand.equals("info") ||
                        subCommand.equals("help") ||
                        subCommand.equals("reload") ||
                        subCommand.equals("update")) {

                    // A known subcommand followed by anything, such as "info foo", runs nothing
                    // and only sends the sub_cmd_args message.
                    if (args.length > 1) {
                        subCommandArgs(sender, subCommand);
                        return true;
                    }

                    if (subCommand.equals("info")) {
                        infoCommand(sender);
                    } else if (subCommand.equals("help")) {
                        helpCommand(sender);
                    } else if (subCommand.equals("reload")) {
                        reloadCommand(sender);
                    } else if (subCommand.equals("update")) {
                        updateCommand(sender);
                    }
                    return true;
                } else {
                    // Any first argument outside the four names lands here, so a typo never runs a
                    // subcommand.
                    unknownSubCommand(sender, subCommand);
                    return true;
                }
            } else {
                // A bare command with no arguments gets the incorrect_usage message.
                incorrectUsageCommand(sender);
                return true;
            }
        }
    }

    /**
     * Needs a Player sender, because the cast throws ClassCastException for anything else; it is
     * only reached from the player branch. The prefix and the message are colored separately and
     * joined by a space.
     */
    public void incorrectUsageCommand(CommandSender sender) {
        Player p = (Player) sender;
        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p)) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("incorrect_usage", p)));
    }

    private void subCommandArgs(CommandSender sender, String subCommand) {
        Player p = (Player) sender;
        // Here the space and the already colored message are added to the raw prefix, and the
        // whole string is colored once more.
        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("sub_cmd_args", p))));
    }

    private void unknownSubCommand(CommandSender sender, String subCommand) {
        Player p = (Player) sender;
        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("unknown_sub_cmd", p))));
    }

    /**
     * Sends a fixed block of lines in which only the version and the authors are read from the
     * plugin on each call.
     */
    public void infoCommand(CommandSender sender) {
        sender.sendMessage(MUtils.getMColor(""));
        sender.sendMessage(MUtils.getMColor("&8&l| &#ff1b4cEterniumCore &8- &#ff1b4cInfo &7(v1.0)"));
        sender.sendMessage(MUtils.getMColor(""));
        sender.sendMessage(MUtils.getMColor("&8&l| &7Version: &#ff1b4c" + plugin.getVersion()));
        sender.sendMessage(MUtils.getMColor("&8&l| &7Developer's: &#ff1b4c" + plugin.getAuthors()));
        sender.sendMessage(MUtils.getMColor("&8&l| &7Powered by: &#ff1b4c© Northwind Labs"));
        sender.sendMessage(MUtils.getMColor(""));
    }

    public void helpCommand(CommandSender sender) {
        sender.sendMessage(MUtils.getMColor(""));
        sender.sendMessage(MUtils.getMColor("&8&l| &#ff1b4cEterniumCore &8- &#ff1b4cCommands"));
        sender.sendMessage(MUtils.getMColor(""));
        sender.sendMessage(MUtils.getMColor("&8&l| &#ff1b4c/ec info &8- &7Show plugin information"));
        sender.sendMessage(MUtils.getMColor("&8&l| &#ff1b4c/ec reload &8- &7Reload the configuration"));
        sender.sendMessage(MUtils.getMColor("&8&l| &#ff1b4c/ec update &8- &7Check available updates"));
        sender.sendMessage(MUtils.getMColor(""));
        sender.sendMessage(MUtils.getMColor("&8&l| &#ff1b4c[] &8= &7Optional"));
        sender.sendMessage(MUtils.getMColor("&8&l| &#ff1b4c<> &8= &7Mandatory"));
        sender.sendMessage(MUtils.getMColor("&8&l| &#ff1b4c[<>] &8= &7Optional or Mandatory"));
        sender.sendMessage(MUtils.getMColor(""));
    }

    /**
     * Player-only reload, because the cast fails for the console, which uses reloadCommandConsole.
     * Every configuration manager is reloaded before any tab or scoreboard is refreshed, so the
     * refreshes run only after all reloads are done.
     */
    public void reloadCommand(CommandSender sender) {
        Player player = (Player) sender;
        plugin.getConfigManager().reloadConfig();
        plugin.getAnimationManager().reloadAnimations();
        plugin.getTabAnimationManager().reloadAnimations();
        plugin.getTabModule().reloadTabModule();
        plugin.getPlayerJoinQuitFJManager().reloadConfig();
        plugin.getRulesManager().reloadRulesConfig();
        plugin.getHelpManager().reloadHelpConfig();
        plugin.getWordsManager().reloadConfig();
        plugin.reloadPluginConfig();
        plugin.getMotdModule().reloadConfig();
        plugin.getFriendsManager().reloadConfig();
        plugin.getPlaceholdersManager().reloadConfig();
        plugin.getScoreboardManager().reloadConfig();
        plugin.getTabManager().reloadConfig();
        plugin.getTabModule().updateTab(player);
        updateTabForAllPlayers();
        ScoreboardModule scoreboardModule = plugin.getScoreboardModule();
        Bukkit.getOnlinePlayers().forEach(scoreboardModule::reloadScoreboard);
        // The language is reloaded last, right before the confirmation, so the reload message is
        // looked up after it.
        plugin.getLanguageManager().reloadLanguage();
        sender.sendMessage(MUtils.getMColor(plugin.getLanguageManager().getMessage("prefix", player)) + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("reload", player)));
    }

    /**
     * Runs the same reload order as reloadCommand but takes any sender: the sender's own tab is
     * updated only if it is a player, and message lookups get a null player from the console.
     */
    public void reloadCommandConsole(CommandSender sender) {
        plugin.getConfigManager().reloadConfig();
        plugin.getAnimationManager().reloadAnimations();
        plugin.getTabAnimationManager().reloadAnimations();
        plugin.getTabModule().reloadTabModule();
        plugin.getPlayerJoinQuitFJManager().reloadConfig();
        plugin.getRulesManager().reloadRulesConfig();
        plugin.getHelpManager().reloadHelpConfig();
        plugin.getWordsManager().reloadConfig();
        plugin.reloadPluginConfig();
        plugin.getMotdModule().reloadConfig();
        plugin.getFriendsManager().reloadConfig();
        plugin.getPlaceholdersManager().reloadConfig();
        plugin.getScoreboardManager().reloadConfig();
        plugin.getTabManager().reloadConfig();
        if (sender instanceof Player) {
            Player player = (Player) sender;
            plugin.getTabModule().updateTab(player);
        }
        updateTabForAllPlayers();
        ScoreboardModule scoreboardModule = plugin.getScoreboardModule();
        Bukkit.getOnlinePlayers().forEach(scoreboardModule::reloadScoreboard);
        plugin.getLanguageManager().reloadLanguage();
        Player p = sender instanceof Player ? (Player) sender : null;
        // Uses a fixed "[EC]" prefix here instead of the language manager's prefix key.
        sender.sendMessage(MUtils.getMColor("&7[EC]") + " " + MUtils.getMColor(plugin.getLanguageManager().getMessage("reload", p)));
    }

    /**
     * The "checking" notice goes out first. The result arrives only when the update checker calls
     * the callback, which then sends the captured sender one of two replies chosen by
     * updateAvailable.
     */
    public void updateCommand(CommandSender sender) {
        sender.sendMessage(MUtils.getMColor("&#ff1b4c[EC] &8» &7Checking for updates..."));

        plugin.getUpdateChecker().checkForUpdate(new UpdateCallback() {
            @Override
            public void onUpdateCheckComplete(boolean updateAvailable, String latestVersion, String currentVersion) {
                if (updateAvailable) {
                    sender.sendMessage(MUtils.getMColor("&#ff1b4c[EC] &8» &7New &eupdate &7available: &7(&e" + latestVersion + "&7). Download it at:"));
                    sender.sendMessage(MUtils.getMColor("&ehttps://www.spigotmc.org/resources/eterniumcore.117120/"));
                } else {
                    sender.sendMessage(MUtils.getMColor("&#ff1b4c[EC] &8» &7No new version available. &8(Running: &a" + currentVersion + "&8)"));
                }
            }
        });
    }

    /**
     * Called after reloads so that every online player's tab is rebuilt, not only the sender's.
     */
    private void updateTabForAllPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            plugin.getTabModule().updateTab(player);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Suggestions are made only for the first argument; later arguments get an empty list.
        if (args.length == 1) {
            completions.add("help");
            completions.add("info");
            completions.add("reload");
            completions.add("update");

            // Keeps only names that start with the typed text, ignoring case. For example "RE"
            // leaves only "reload", and an empty argument leaves all four.
            String lastArg = args[args.length - 1].toLowerCase();
            completions.removeIf(s -> !s.toLowerCase().startsWith(lastArg));
        }
        return completions;
    }
}
