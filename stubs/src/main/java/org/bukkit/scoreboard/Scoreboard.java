// Stand-in for the Bukkit API (no server can be had here): objectives, at most one shown in each display slot.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.Map;

public class Scoreboard {

    private final Map<DisplaySlot, Objective> slots = new EnumMap<>(DisplaySlot.class);

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        return new Objective(this, displayName);
    }

    public Objective getObjective(DisplaySlot slot) {
        return slots.get(slot);
    }

    void show(Objective objective, DisplaySlot slot) {
        slots.values().remove(objective);
        if (slot != null) {
            slots.put(slot, objective);
        }
    }
}
