// Stand-in for the Bukkit API (no server can be had here).
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;
    private final boolean particles;

    /**
     * Duration, amplifier and ambient are dropped here, while Bukkit keeps them.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.particles = particles;
    }

    public boolean hasParticles() {
        return particles;
    }

    public PotionEffectType getType() {
        return type;
    }
}
