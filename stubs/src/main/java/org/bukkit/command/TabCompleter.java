// Stand-in for the Bukkit API (no server can be had here).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** Null lets the server complete the names of online players. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
