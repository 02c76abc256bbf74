// Stand-in for the Bukkit API (no server can be had here): the server console, which is op.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
