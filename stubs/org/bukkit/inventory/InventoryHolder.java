// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

/**
 * Something that owns an inventory.
 */
public interface InventoryHolder {

    Inventory getInventory();
}
