// Stand-in for the Bukkit API (no server can be had here): 36 storage slots (the main hand is slot 0) and a helmet.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

    private ItemStack helmet;
    private final int heldItemSlot = 0;

    public PlayerInventory() {
        super(InventoryType.PLAYER, 36);
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    /** Null when no helmet is worn. */
    public ItemStack getHelmet() {
        return helmet;
    }

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet == null || helmet.getType() == Material.AIR ? null : helmet;
    }
}
