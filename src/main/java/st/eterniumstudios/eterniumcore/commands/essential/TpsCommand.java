/*
 * Answers a command with no arguments by reporting the server's ticks per second, coloured by band
 * and followed by a localized rating. getServerTPS reads the figure from the server object by
 * reflection, trying a getTPS method, then a public recentTps field, then a CPU-time estimate, and
 * returns -1 when reflection fails. onCommand turns that number into text using the same bounds as
 * evaluateTPS, so colour and rating match.
 */
package st.eterniumstudios.eterniumcore.commands.essential;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

import st.eterniumstudios.eterniumcore.Main;
import st.eterniumstudios.eterniumcore.utils.MUtils;

public class TpsCommand implements CommandExecutor {

    private Main plugin;

    public TpsCommand(Main plugin){
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player p = sender instanceof Player ? (Player) sender : null;
        // Any argument at all is rejected with the localized usage text.
        if (args.length > 0) {
            sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("tps_cmd_incorrect_usage", p))));
            return false;
        }

        double tpsValue = getServerTPS();
        // One decimal place for display only: 19.46 prints as "19.5" but is still coloured yellow,
        // because the bands below test the unrounded value.
        String tpsFormatted = String.format("%.1f", tpsValue);
        String tpsColor;

        // At least 19.5 is green, at least 15 is yellow and anything lower is red, so 17.2 shows
        // yellow.
        if (tpsValue >= 19.5) {
            tpsColor = "&a";
        } else if (tpsValue >= 15) {
            tpsColor = "&e";
        } else {
            tpsColor = "&c";
        }

        String coloredTps = MUtils.getMColor(tpsColor + tpsFormatted);
        // Both player messages are built up front; the console branch rebuilds the same text
        // without the prefix.
        String tpsMessage = MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("tps_cmd_tps_success", p).replace("{tpsSuccess}", coloredTps)));
        String evaluationMessage = MUtils.getMColor(this.plugin.getLanguageManager().getMessage("prefix", p) + " " + MUtils.getMColor(this.plugin.getLanguageManager().getMessage("tps_cmd_tps_result",p)).replace("{tpsResult}", evaluateTPS(tpsValue, p)));

        // A negative value only comes from a failed lookup returning -1, so a fixed error notice
        // is sent instead of a reading.
        if (tpsValue < 0) {
            sender.sendMessage(MUtils.getMColor("&c¡Error 523! Visit:"));
            sender.sendMessage(MUtils.getMColor("&chttps://www.studio.example/projects/Core/ErrorsList"));
        } else {
            // Senders that are neither players nor the console receive nothing, yet the command
            // still returns true.
            if (sender instanceof Player) {
                sender.sendMessage(tpsMessage);
                sender.sendMessage(evaluationMessage);
            } else if (sender instanceof ConsoleCommandSender) {
                sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("tps_cmd_tps_success", p).replace("{tpsSuccess}", coloredTps)));
                sender.sendMessage(MUtils.getMColor(this.plugin.getLanguageManager().getMessage("tps_cmd_tps_result", p)).replace("{tpsResult}", evaluateTPS(tpsValue, p)));
            }
        }
        return true;
    }

    /**
     * Gets the server object from getServer on the Bukkit server and returns the first entry of
     * its TPS array. A missing getTPS method falls back to the recentTps field, and a missing
     * field to alternativeGetTPS; any other failure, such as a bad cast or an invocation error,
     * prints the stack trace and returns -1.
     */
    private double getServerTPS() {
        try {
            Class<?> craftServerClass = Bukkit.getServer().getClass();
            Object minecraftServer = craftServerClass.getMethod("getServer").invoke(Bukkit.getServer());

            try {
                Method getTpsMethod = minecraftServer.getClass().getMethod("getTPS");
                double[] tps = (double[]) getTpsMethod.invoke(minecraftServer);
                return tps[0];
            } catch (NoSuchMethodException e) {
                try {
                    Field recentTpsField = minecraftServer.getClass().getField("recentTps");
                    double[] tps = (double[]) recentTpsField.get(minecraftServer);
                    return tps[0];
                } catch (NoSuchFieldException ex) {
                    return alternativeGetTPS();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Estimates a figure from the calling thread's CPU time over a sleep of about 100 ms, so that
     * thread is blocked for that long. The share of wall time spent on CPU is scaled to 20 and
     * capped there: 5 ms of CPU over 100 ms gives 0.05, hence 1.0. An interrupted sleep or other
     * failure returns -1.
     */
    private double alternativeGetTPS() {
        try {
            long lastCPUTime = ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
            long lastSampleTime = System.nanoTime();

            Thread.sleep(100);

            long currentCPUTime = ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime();
            long currentSampleTime = System.nanoTime();

            long elapsedCPUTime = currentCPUTime - lastCPUTime;
            long elapsedTime = currentSampleTime - lastSampleTime;

            double cpuUsage = (double) elapsedCPUTime / elapsedTime;

            return Math.min(20.0, 20.0 * cpuUsage);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Picks the "excelent", "regular" or "bad" message key with the same 19.5 and 15 bounds as the
     * colour, passing p for player-specific text.
     */
    private String evaluateTPS(double tps, Player p) {
        if (tps >= 19.5) {
            return MUtils.getMColor(this.plugin.getLanguageManager().getMessage("excelent", p));
        } else if (tps >= 15) {
            return MUtils.getMColor(this.plugin.getLanguageManager().getMessage("regular", p));
        } else {
            return MUtils.getMColor(this.plugin.getLanguageManager().getMessage("bad", p));
        }
    }
}
