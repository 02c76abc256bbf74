// Stand-in for PlaceholderAPI (no server can be had here): only %player_name% is known; other placeholders stay as they are.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null || player == null) {
            return text;
        }
        return text.replace("%player_name%", player.getName());
    }
}
