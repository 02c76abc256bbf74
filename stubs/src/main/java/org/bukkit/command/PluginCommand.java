// Stand-in for the Bukkit API (no server can be had here): a plugin.yml command handed to its executor and tab completer.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {

    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    /** {@code spec} is the command's entry in plugin.yml (aliases, usage). */
    public PluginCommand(String name, Map<?, ?> spec, Plugin plugin) {
        super(name, spec.get("usage") != null ? String.valueOf(spec.get("usage")) : "/" + name, aliasesOf(spec.get("aliases")));
        this.plugin = plugin;
        this.executor = plugin;
    }

    private static List<String> aliasesOf(Object value) {
        List<String> aliases = new ArrayList<>();
        if (value instanceof List<?> list) {
            list.forEach(alias -> aliases.add(String.valueOf(alias).toLowerCase(Locale.ROOT)));
        } else if (value != null) {
            aliases.add(String.valueOf(value).toLowerCase(Locale.ROOT));
        }
        return aliases;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /** Null gives the command back to the plugin, whose onCommand returns false. */
    public void setExecutor(CommandExecutor executor) {
        this.executor = executor != null ? executor : plugin;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** Runs the executor; when it returns false, the sender gets the usage text (plugin.yml usage, else "/name"). */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    /** The tab completer's list (the executor's when it completes too); null from it means online player names. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tab = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> result = tab != null ? tab.onTabComplete(sender, this, alias, args) : null;
        if (result == null) {
            String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
            result = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getName().toLowerCase(Locale.ROOT).startsWith(last)) {
                    result.add(player.getName());
                }
            }
        }
        return result;
    }
}
