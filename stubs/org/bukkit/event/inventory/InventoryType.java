// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event.inventory;

/**
 * Kinds of inventory.
 */
public enum InventoryType {
    CHEST,
    PLAYER,
    CRAFTING,
    ANVIL;

    /**
     * Kinds of slot in a view.
     */
    public enum SlotType {
        RESULT,
        CRAFTING,
        ARMOR,
        CONTAINER,
        QUICKBAR,
        OUTSIDE,
        FUEL;
    }
}
