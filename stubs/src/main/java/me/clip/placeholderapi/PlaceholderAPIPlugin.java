// Stand-in for the PlaceholderAPI plugin (no server can be had here): loaded by the stand-in Server so that plugins see
// a plugin named PlaceholderAPI; the placeholders themselves are PlaceholderAPI.setPlaceholders.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderAPIPlugin extends JavaPlugin {
}
