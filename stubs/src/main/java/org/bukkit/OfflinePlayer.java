// Stand-in for the Bukkit API (no server can be had here): a player known by name and offline-mode id, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public class OfflinePlayer {

    protected final Server server;
    private final String name;
    private final UUID uniqueId;

    public OfflinePlayer(Server server, String name, UUID uniqueId) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    /** Null for an id that no name is known for. */
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** True once a player of this name has joined the server. */
    public boolean hasPlayedBefore() {
        return name != null && server.hasJoinedBefore(name);
    }

    public boolean isOnline() {
        return getPlayer() != null;
    }

    /** The online player with this id, or null. */
    public Player getPlayer() {
        return server.getPlayer(uniqueId);
    }

    public boolean isOp() {
        return name != null && server.isOp(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer other && uniqueId.equals(other.uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + "}";
    }
}
