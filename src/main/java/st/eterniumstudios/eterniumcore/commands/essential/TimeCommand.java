/*
 * Handles a "time set" command that moves the clock of the sender's world, a named world or every
 * loaded world, and suggests its arguments on tab completion. onCommand checks the argument count,
 * the "set" keyword and the world name before it parses the time, so bad input is reported through
 * the private send helpers without touching any world. The time is either a named preset or a raw
 * tick count, and that choice picks the language key of the success message. All text comes from
 * the language manager reached through the Main instance given to the constructor.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class TimeCommand implements CommandExecutor, TabCompleter {

    /**
     * Used in this class only to reach the language and words managers for message text.
     */
    private Main plugin;

    public TimeCommand(Main plugin){
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Null for any sender that is not a player; the check for a missing world argument below
        // keeps it from being used as a location.
        Player p = sender instanceof Player ? (Player) sender : null;
        // Accepts only "set <time>" or "set <time> <world|all>"; anything else, including a bare
        // "set", gets the usage text and false.
        if (args.length < 2 || args.length > 3) {
            sendUsageMessage(sender);
            return false;
        }

        String subCommand = args[0];
        String time = args[1];
        String worldNameOrAll = (args.length == 3) ? args[2] : null;

        if (!subCommand.equalsIgnoreCase("set")) {
            sendUsageMessage(sender);
            return false;
        }

        // The world is checked before the time, so when both are bad the unknown world is
        // reported; "all" in any case is never looked up as a world name.
        if (worldNameOrAll != null && !worldNameOrAll.equalsIgnoreCase("all") && Bukkit.getWorld(worldNameOrAll) == null) {
            sendWorldNotFoundMessage(sender, worldNameOrAll);
            return false;
        }

        long timeTicks;
        boolean isTicks = false;

        // Presets ignore case and map to fixed ticks: day 1000, night 13000, midnight 18000, so
        // "NIGHT" also gives 13000.
        switch (time.toLowerCase()) {
            case "day":
                timeTicks = 1000L;
                break;
            case "night":
                timeTicks = 13000L;
                break;
            case "midnight":
                timeTicks = 18000L;
                break;
            default:
                // Any string Long.parseLong accepts, including a leading sign such as "-500", is
                // used as a raw tick count and flagged so the success text adds the ticks word.
                if (isNumeric(time)) {
                    timeTicks = Long.parseLong(time);
                    isTicks = true;
                } else {
                    sendInvalidTimeMessage(sender, time);
                    return false;
                }
                break;
        }

        // Without a world argument the target is the sender's own world, which only a player has,
        // so other senders must name a world or "all".
        if (worldNameOrAll == null && !(sender instanceof Player)) {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_incorrect_usage", p))));
            return false;
        }

        List<World> targetWorlds = new ArrayList<>();

        // After the checks above exactly one world is added, unless "all" was given, in which case
        // every loaded world is targeted.
        if (worldNameOrAll == null) {
            targetWorlds.add(p.getWorld());
        } else if (worldNameOrAll.equalsIgnoreCase("all")) {
            targetWorlds.addAll(Bukkit.getWorlds());
        } else {
            targetWorlds.add(Bukkit.getWorld(worldNameOrAll));
        }

        boolean isAllWorlds = worldNameOrAll != null && worldNameOrAll.equalsIgnoreCase("all");

        // For a single world the loop runs once and reports with {world} set to its name; for
        // "all" it only sets times and one summary is sent after the loop instead of one message
        // per world.
        for (World world : targetWorlds) {
            world.setTime(timeTicks);
            if (!isAllWorlds) {
                if (isTicks) {
                    // Only players are told of success; console and other senders get no reply
                    // when the command works.
                    if (sender instanceof Player) {
                        // With ticks, {time} becomes the number, a space and the ticks word run
                        // through PlaceholderAPI for this player, e.g. "6000" followed by that
                        // word.
                        sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_success_change_time_on_ticks", p)).replace("{time}", time + " " + MUtils.getMColor(PlaceholderAPI.setPlaceholders(p, this.plugin.getWordsManager().getTicksWord()))).replace("{world}", world.getName())));
                    }
                } else {
                    if (sender instanceof Player) {
                        sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_success_change_time", p)).replace("{time}", time).replace("{world}", world.getName())));
                    }
                }
            }
        }

        if (isAllWorlds) {
            if (isTicks) {
                if (sender instanceof Player) {
                    sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_success_change_time_all_worlds_on_ticks", p)).replace("{time}", time + " " + MUtils.getMColor(PlaceholderAPI.setPlaceholders(p, this.plugin.getWordsManager().getTicksWord())))));
                }
            } else {
                if (sender instanceof Player) {
                    sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_success_change_time_all_worlds", p)).replace("{time}", time)));
                }
            }
        }

        return true;
    }

    /**
     * The console gets a fixed English usage line with colour codes; every other sender gets the
     * localized prefix and usage key.
     */
    private void sendUsageMessage(CommandSender sender) {
        Player p = sender instanceof Player ? (Player) sender : null;
        if (sender instanceof ConsoleCommandSender) {
            sender.sendMessage(MUtils.getMColor("&cUsage: /time set <day | midnight | night | [ticks] > <world | all>"));
        } else {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_incorrect_usage", p))));
        }
    }

    /**
     * Both branches send the same localized text, with {world} replaced by the name exactly as
     * typed.
     */
    private void sendWorldNotFoundMessage(CommandSender sender, String worldNameOrAll) {
        Player p = sender instanceof Player ? (Player) sender : null;
        if (sender instanceof ConsoleCommandSender) {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_world_no_exist", p)).replace("{world}", worldNameOrAll)));
        } else {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_world_no_exist", p)).replace("{world}", worldNameOrAll)));
        }
    }

    /**
     * Both branches send the same localized text, with {time} replaced by the value exactly as
     * typed.
     */
    private void sendInvalidTimeMessage(CommandSender sender, String time) {
        Player p = sender instanceof Player ? (Player) sender : null;
        if (sender instanceof ConsoleCommandSender) {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_incorrect_time", p)).replace("{time}", time)));
        } else {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("time_cmd_incorrect_time", p)).replace("{time}", time)));
        }
    }

    /**
     * True only when the whole string parses as a long; decimals such as "1.5" or numbers beyond
     * the long range count as not numeric.
     */
    private boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Suggests "set" first, then the three presets, then "all" plus each loaded world's name; tick
     * numbers are never suggested, and nothing is offered after a first word other than "set" or
     * past the third argument. The list is cut to entries starting with the word being typed,
     * ignoring case, so "mi" leaves only "midnight".
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();

        if (args.length == 1) {
            suggestions.add("set");
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("set")) {
                suggestions.addAll(Arrays.asList("day", "midnight", "night"));
            }
        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("set")) {
                // Add 'all' as a viable world name
                suggestions.add("all");
                suggestions.addAll(Bukkit.getWorlds().stream().map(World::getName).collect(Collectors.toList()));
            }
        }

        // Filter out the suggestions based on the current text input
        return suggestions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
