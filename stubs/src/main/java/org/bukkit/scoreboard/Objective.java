// Stand-in for the Bukkit API (no server can be had here): a titled list of scores.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Objective {

    private final Scoreboard scoreboard;
    private final String name;
    private final Map<String, Score> scores = new LinkedHashMap<>();
    private String displayName;
    private DisplaySlot displaySlot;

    Objective(Scoreboard scoreboard, String name, String criteria, String displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        scoreboard.show(this, slot);
    }

    void shownIn(DisplaySlot slot) {
        this.displaySlot = slot;
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, e -> new Score(this, e));
    }

    /** Stand-in only: the scores that have been set, in the order first asked for. */
    public List<Score> getScores() {
        List<Score> set = new ArrayList<>();
        for (Score score : scores.values()) {
            if (score.isScoreSet()) {
                set.add(score);
            }
        }
        return set;
    }
}
