// Stand-in for the Bukkit API (no server can be had here): objectives by name, at most one shown in each display slot.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {

    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> slots = new EnumMap<>(DisplaySlot.class);

    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective objective = new Objective(this, name, criteria, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective getObjective(DisplaySlot slot) {
        return slots.get(slot);
    }

    void show(Objective objective, DisplaySlot slot) {
        slots.values().remove(objective);
        if (slot != null) {
            Objective previous = slots.put(slot, objective);
            if (previous != null) {
                previous.shownIn(null);
            }
        }
        objective.shownIn(slot);
    }
}
