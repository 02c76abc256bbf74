// Stand-in for a Minecraft server (no server can be had here): the console host that runs the plugin and reads lines from stdin.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Starts the server in target/server and ticks 20 times a second. Lines from stdin run between ticks, one a tick (lines
 * starting with # are skipped): join NAME, quit NAME, op NAME, move NAME, wait TICKS, NAME: /command args, /command args,
 * complete NAME /command args (NAME presses Tab; the text is kept as typed, a trailing space included), stop (or end of
 * input).
 */
public final class StandInServer {

    private static final String END = new String("end of input");
    private static final Pattern PLAYER_LINE = Pattern.compile("^(\\w+):\\s*(.*)$");
    private static final Pattern COMPLETE_LINE = Pattern.compile("^\\s*complete (\\w+) (.*)$");

    private StandInServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Server server = Server.start(new File("target/server"));
        server.setEcho(true);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "Stand-in console reader");
        reader.setDaemon(true);
        reader.start();

        long ticked = 0;
        long waitUntil = 0;
        long next = System.nanoTime();
        while (true) {
            while (ticked >= waitUntil && !lines.isEmpty()) {
                String line = lines.poll();
                if (line == END || line.strip().equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                if (line.isBlank() || line.strip().startsWith("#")) {
                    continue;
                }
                try {
                    waitUntil = Math.max(waitUntil, run(server, line, ticked));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            server.tick();
            ticked++;
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            } else {
                next = System.nanoTime();
            }
        }
    }

    /** Runs one line; returns the tick count until which no further line runs (for wait). */
    private static long run(Server server, String typed, long ticked) {
        Matcher complete = COMPLETE_LINE.matcher(typed);
        if (complete.matches()) {
            Player player = server.getPlayerExact(complete.group(1));
            if (player == null) {
                note(complete.group(1) + " is not online");
            } else {
                List<String> completions = server.tabComplete(player, complete.group(2));
                System.out.println("[" + player.getName() + "] completions: "
                        + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
            }
            return ticked;
        }
        String line = typed.strip();
        String[] words = line.split("\\s+");
        if (words.length == 2) {
            try {
                switch (words[0]) {
                    case "join" -> {
                        note(words[1] + " joins");
                        server.join(words[1]);
                        return ticked;
                    }
                    case "quit" -> {
                        note(words[1] + " quits");
                        server.quit(words[1]);
                        return ticked;
                    }
                    case "op" -> {
                        note(words[1] + " is op");
                        server.op(words[1]);
                        return ticked;
                    }
                    case "move" -> {
                        note(words[1] + " moves");
                        server.move(words[1]);
                        return ticked;
                    }
                    case "wait" -> {
                        return ticked + Long.parseLong(words[1]);
                    }
                    default -> {
                    }
                }
            } catch (IllegalArgumentException e) {
                note(e.getMessage() != null ? e.getMessage() : e.toString());
                return ticked;
            }
        }
        if (line.startsWith("/")) {
            dispatch(server, server.getConsoleSender(), line);
            return ticked;
        }
        Matcher matcher = PLAYER_LINE.matcher(line);
        if (matcher.matches() && matcher.group(2).startsWith("/")) {
            Player player = server.getPlayerExact(matcher.group(1));
            if (player == null) {
                note(matcher.group(1) + " is not online");
            } else {
                dispatch(server, player, matcher.group(2));
            }
            return ticked;
        }
        note("unknown line: " + line + " (join NAME, quit NAME, op NAME, move NAME, wait TICKS, NAME: /command, /command, complete NAME /command, stop)");
        return ticked;
    }

    private static void dispatch(Server server, CommandSender sender, String line) {
        if (!server.dispatch(sender, line)) {
            note("unknown command: " + line.split(" ")[0]);
        }
    }

    private static void note(String text) {
        System.out.println("[host] " + text);
    }
}
