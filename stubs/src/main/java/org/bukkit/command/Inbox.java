// Stand-in for the Bukkit API (no server can be had here): what a player or the console received, one entry a printed line.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Server;

/**
 * Each entry is one line with the colour codes (§x and §x§r§r§g§g§b§b) stripped; a text with line breaks gives one
 * entry a line. With echo on, the server prints each entry as "[name] text".
 */
public final class Inbox {

    private static final Pattern COLOUR_CODE = Pattern.compile("(?i)\u00a7[0-9a-fk-orx]");

    private final Server server;
    private final String printName;
    private final List<String> lines = new ArrayList<>();

    public Inbox(Server server, String printName) {
        this.server = server;
        this.printName = printName;
    }

    public void add(String text) {
        if (text == null) {
            return;
        }
        for (String line : strip(text).split("\n", -1)) {
            synchronized (lines) {
                lines.add(line);
            }
            if (server.isEcho()) {
                System.out.println("[" + printName + "] " + line);
            }
        }
    }

    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    public void clear() {
        synchronized (lines) {
            lines.clear();
        }
    }

    public static String strip(String text) {
        return text == null ? null : COLOUR_CODE.matcher(text).replaceAll("");
    }

    /** The components' text in order; each part with a click event is followed by " <" + its value + ">". */
    public static String flatten(BaseComponent... components) {
        StringBuilder out = new StringBuilder();
        for (BaseComponent component : components) {
            append(out, component);
        }
        return out.toString();
    }

    private static void append(StringBuilder out, BaseComponent component) {
        if (component == null) {
            return;
        }
        if (component instanceof TextComponent text) {
            out.append(strip(text.getText()));
        } else {
            BaseComponent own = component.duplicate();
            own.setExtra(new ArrayList<>());
            out.append(strip(own.toPlainText()));
        }
        if (component.getExtra() != null) {
            for (BaseComponent extra : component.getExtra()) {
                append(out, extra);
            }
        }
        if (component.getClickEvent() != null) {
            out.append(" <").append(component.getClickEvent().getValue()).append(">");
        }
    }
}
