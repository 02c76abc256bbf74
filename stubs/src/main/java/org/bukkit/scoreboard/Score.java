// Stand-in for the Bukkit API (no server can be had here).
package org.bukkit.scoreboard;

public class Score {

    private final String entry;
    private int score;

    Score(String entry) {
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
