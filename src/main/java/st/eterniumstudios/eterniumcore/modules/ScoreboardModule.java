/*
 * Builds a fresh scoreboard for one player on each call and assigns it to them. When the sidebar
 * is enabled, it registers an objective with the formatted title and gives the lines falling
 * scores so they appear in list order. When disabled, the player still receives a new empty
 * scoreboard, which removes any sidebar they had. Each text is filled through PlaceholderAPI when
 * it is present, then colour codes are applied.
 */
package st.eterniumstudios.eterniumcore.modules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.managers.ScoreboardManager;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class ScoreboardModule {

    private static final String OBJECTIVE_NAME = "ecsidebar";

    private Main plugin;

    public ScoreboardModule(Main plugin) {
        this.plugin = plugin;
    }

    public void reloadScoreboard(Player player) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        ScoreboardManager settings = plugin.getScoreboardManager();

        if (settings.isEnabled()) {
            Objective objective = scoreboard.registerNewObjective(OBJECTIVE_NAME, "dummy", format(settings.getTitle(), player));
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);

            List<String> lines = settings.getLines();
            // Scores count down from the line count. For example, three lines get 3, 2 and 1, so
            // the first line sorts to the top.
            int score = lines.size();
            Set<String> entries = new HashSet<>();
            for (String line : lines) {
                // a line shown twice (such as a blank spacer) gets a reset code more, so each one keeps its own row
                String entry = format(line, player);
                // Two identical lines become "x" and "x" plus one reset code; a third copy gets
                // two reset codes.
                while (!entries.add(entry)) {
                    entry += ChatColor.RESET;
                }
                objective.getScore(entry).setScore(score);
                score--;
            }
        }

        player.setScoreboard(scoreboard);
    }

    private String format(String text, Player player) {
        // A null title or line is shown as an empty text instead of failing.
        String result = text == null ? "" : text;
        if (plugin.isPlaceholderAPISupported()) {
            result = PlaceholderAPI.setPlaceholders(player, result);
        }
        return MUtils.getMColor(result);
    }
}
