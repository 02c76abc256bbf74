// Stand-in for the Bukkit API (no server can be had here): numbered slots holding item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryType type;
    private final ItemStack[] slots;

    public Inventory(InventoryType type, int size) {
        this.type = type;
        this.slots = new ItemStack[size];
    }

    public InventoryType getType() {
        return type;
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /** The first slot without an item, or -1 when every slot holds one. */
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Fills stacks of the same material first (a stack given that overflows them keeps what is left, as on a server),
     * then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item.getType() == Material.AIR) {
                continue;
            }
            int max = Math.max(1, item.getType().getMaxStackSize());
            int remaining = item.getAmount();
            for (int s = 0; s < slots.length && remaining > 0; s++) {
                ItemStack slot = slots[s];
                if (slot != null && slot.getType() == item.getType() && slot.getAmount() < max) {
                    int moved = Math.min(remaining, max - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                item.setAmount(remaining);
            }
            for (int s = 0; s < slots.length && remaining > 0; s++) {
                if (slots[s] == null) {
                    int moved = Math.min(remaining, max);
                    slots[s] = new ItemStack(item.getType(), moved);
                    remaining -= moved;
                }
            }
            if (remaining > 0) {
                leftover.put(i, new ItemStack(item.getType(), remaining));
            }
        }
        return leftover;
    }
}
