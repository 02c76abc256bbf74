// Stand-in for the Bukkit API (no server can be had here): the owner of an inventory (the project passes null).
package org.bukkit.inventory;

public interface InventoryHolder {
}
