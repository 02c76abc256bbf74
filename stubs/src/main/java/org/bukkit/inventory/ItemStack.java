// Stand-in for the Bukkit API (no server can be had here): a stack of one material.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Without an equals method, stacks compare by identity here, unlike Bukkit's ItemStack.
 */
public class ItemStack {

    private final Material type;
    private int amount;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
