// Stand-in for the Bukkit API (no server can be had here).
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
