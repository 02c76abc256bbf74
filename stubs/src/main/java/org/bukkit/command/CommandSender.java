// Stand-in for the Bukkit API (no server can be had here): players and the console, which keep what they receive.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Server;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean isOp();

    /** Stand-in rule: every permission node is granted to ops only. */
    boolean hasPermission(String name);

    Server getServer();

    /** Stand-in only: every line received so far, colour codes stripped (see Inbox). */
    List<String> getReceived();

    /** Stand-in only. */
    void clearReceived();
}
