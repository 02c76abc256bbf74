// Stand-in for the Bukkit API (no server can be had here): a handful of common items; /give looks them up by name or by position.
package org.bukkit;

import java.util.EnumSet;
import java.util.Locale;

public enum Material {
    AIR(0),
    STONE(64),
    GRASS_BLOCK(64),
    DIRT(64),
    COBBLESTONE(64),
    OAK_PLANKS(64),
    OAK_SAPLING(64),
    BEDROCK(64),
    SAND(64),
    GRAVEL(64),
    OAK_LOG(64),
    OAK_LEAVES(64),
    GLASS(64),
    WHITE_WOOL(64),
    OBSIDIAN(64),
    TORCH(64),
    CHEST(64),
    CRAFTING_TABLE(64),
    FURNACE(64),
    TNT(64),
    COAL(64),
    IRON_INGOT(64),
    GOLD_INGOT(64),
    DIAMOND(64),
    EMERALD(64),
    STICK(64),
    APPLE(64),
    BREAD(64),
    COOKED_BEEF(64),
    ARROW(64),
    ENDER_PEARL(16),
    BOW(1),
    IRON_SWORD(1),
    DIAMOND_SWORD(1),
    DIAMOND_PICKAXE(1),
    DIAMOND_AXE(1),
    IRON_HELMET(1),
    DIAMOND_HELMET(1),
    DIAMOND_CHESTPLATE(1),
    ELYTRA(1);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Blocks that fill their whole space; air, plants and items are not solid. */
    public boolean isSolid() {
        return EnumSet.of(STONE, GRASS_BLOCK, DIRT, COBBLESTONE, OAK_PLANKS, BEDROCK, SAND, GRAVEL, OAK_LOG, OAK_LEAVES, GLASS, WHITE_WOOL,
                OBSIDIAN, CHEST, CRAFTING_TABLE, FURNACE, TNT).contains(this);
    }

    /** "diamond_sword" and "DIAMOND SWORD" both give DIAMOND_SWORD; null when unknown. */
    public static Material matchMaterial(String name) {
        // A "minecraft:" prefix is not stripped here, unlike Bukkit, so "minecraft:stone" gives
        // null.
        String key = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
