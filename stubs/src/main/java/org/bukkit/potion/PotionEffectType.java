// Stand-in for the Bukkit API (no server can be had here).
package org.bukkit.potion;

public enum PotionEffectType {
    INVISIBILITY, SPEED, REGENERATION, NIGHT_VISION
}
