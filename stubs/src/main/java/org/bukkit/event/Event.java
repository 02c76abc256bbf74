// Stand-in for the Bukkit API (no server can be had here): something that happened, handed to the listeners.
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
