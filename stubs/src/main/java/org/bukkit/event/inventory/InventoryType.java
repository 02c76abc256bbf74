// Stand-in for the Bukkit API (no server can be had here): the inventory kinds the project opens.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27),
    PLAYER(36),
    WORKBENCH(10),
    FURNACE(3),
    BREWING(5),
    ENCHANTING(2),
    ANVIL(3),
    SMITHING(4),
    GRINDSTONE(3),
    STONECUTTER(2);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }
}
