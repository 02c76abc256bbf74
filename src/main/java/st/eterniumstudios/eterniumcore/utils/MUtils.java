/*
 * Turns & colour codes and &#RRGGBB hex codes in text into the section-sign codes that Minecraft
 * chat uses, handling hex codes first.
 */
package st.eterniumstudios.eterniumcore.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public class MUtils {

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    private MUtils() {
    }

    public static String getMColor(String text) {
        Matcher matcher = HEX_PATTERN.matcher(text);
        StringBuilder buffer = new StringBuilder();
        while (matcher.find()) {
            // Each hex match becomes BungeeCord's own hex colour string before the & pass runs.
            String hexColor = ChatColor.of("#" + matcher.group(1)).toString();
            // quoteReplacement keeps any $ or \ in the replacement from being read as a group
            // reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(hexColor));
        }
        matcher.appendTail(buffer);

        // Every & followed by a valid code character becomes a section sign, so &a turns into the
        // green code, and any other & stays as written.
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }
}
