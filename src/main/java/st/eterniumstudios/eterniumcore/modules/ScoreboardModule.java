package st.eterniumstudios.eterniumcore.modules;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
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
            int score = lines.size();
            for (String line : lines) {
                objective.getScore(format(line, player)).setScore(score);
                score--;
            }
        }

        player.setScoreboard(scoreboard);
    }

    private String format(String text, Player player) {
        String result = text == null ? "" : text;
        if (plugin.isPlaceholderAPISupported()) {
            result = PlaceholderAPI.setPlaceholders(player, result);
        }
        return MUtils.getMColor(result);
    }
}
