/*
 * Holds AFK flags and last-activity times per player UUID in concurrent maps, so calls from any
 * thread are allowed. Nothing persists across restarts. An unknown player reads as not AFK, with
 * last activity 0.
 */
package st.eterniumstudios.eterniumcore.managers.commands;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AFKStatus {

    private final Map<UUID, Boolean> afkPlayers = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastActivity = new ConcurrentHashMap<>();

    public boolean isAFK(UUID uuid) {
        return afkPlayers.getOrDefault(uuid, false);
    }

    public void setAFK(UUID uuid, boolean afk) {
        afkPlayers.put(uuid, afk);
    }

    public long getLastActivity(UUID uuid) {
        return lastActivity.getOrDefault(uuid, 0L);
    }

    public void updateLastActivity(UUID uuid) {
        // Stores the wall-clock time in milliseconds, so gaps are measured against
        // System.currentTimeMillis.
        lastActivity.put(uuid, System.currentTimeMillis());
    }
}
