// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/**
 * An anvil: slots 0 and 1 are the inputs, 2 the result; the text typed to rename, the repair cost
 * and the most it may cost (40).
 */
public class AnvilInventory extends Inventory {

    private final String renameText;
    private int repairCost;
    private int maximumRepairCost = 40;

    public AnvilInventory(InventoryHolder holder, String renameText) {
        super(holder, InventoryType.ANVIL, 3, "Repair & Name");
        this.renameText = renameText;
    }

    public String getRenameText() {
        return renameText;
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int levels) {
        this.repairCost = levels;
    }

    public int getMaximumRepairCost() {
        return maximumRepairCost;
    }

    public void setMaximumRepairCost(int levels) {
        if (levels < 0) {
            throw new IllegalArgumentException("Maximum repair cost must be positive (or 0)");
        }
        this.maximumRepairCost = levels;
    }
}
