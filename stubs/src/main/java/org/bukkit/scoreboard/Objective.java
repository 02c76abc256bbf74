// Stand-in for the Bukkit API (no server can be had here): a titled list of scores.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Objective {

    private final Scoreboard scoreboard;
    private final String displayName;
    private final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(Scoreboard scoreboard, String displayName) {
        this.scoreboard = scoreboard;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        scoreboard.show(this, slot);
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, Score::new);
    }

    /** Stand-in only: the scores asked for, in the order first asked for. */
    public List<Score> getScores() {
        return new ArrayList<>(scores.values());
    }
}
