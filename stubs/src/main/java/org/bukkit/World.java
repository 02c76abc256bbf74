// Stand-in for the Bukkit API (no server can be had here): a flat world of stone up to y 64; a world named *_nether
// also has a bedrock roof from y 123 to 127, its highest block.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

    private final String name;
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private long time;
    private boolean storm;
    private boolean thundering;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5);
    }

    /**
     * This ignores x and z, unlike Bukkit, which gives the highest block of that column.
     */
    public int getHighestBlockYAt(int x, int z) {
        return name.endsWith("_nether") ? 127 : 64;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(y <= 64 ? Material.STONE : name.endsWith("_nether") && y >= 123 && y <= 127 ? Material.BEDROCK : Material.AIR);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public <T> T getGameRuleValue(GameRule<T> rule) {
        Object value = gameRules.get(rule);
        return rule.getType().cast(value != null ? value : rule.getDefault());
    }

    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        gameRules.put(rule, newValue);
        return true;
    }
}
