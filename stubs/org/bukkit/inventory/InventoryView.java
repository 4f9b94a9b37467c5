// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * What a human sees: a top inventory above their own. Raw slots count the top's slots first,
 * then the own inventory's (in the crafting view: 5-8 armour, 9-35, 36-44 hotbar, 45 off hand;
 * in other views: 27 slots of 9-35, then the hotbar).
 */
public class InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryType getType() {
        return top.getType();
    }

    public String getTitle() {
        return top.title;
    }

    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    /**
     * The inventory a raw slot is in (null outside, -999).
     */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    /**
     * The index inside its own inventory of a raw slot.
     */
    public int convertSlot(int rawSlot) {
        int numInTop = top.getSize();
        if (rawSlot < numInTop) {
            return rawSlot;
        }
        int slot = rawSlot - numInTop;
        if (getType() == InventoryType.CRAFTING) {
            if (slot < 4) {
                return 39 - slot;
            } else if (slot > 39) {
                return slot;
            } else {
                slot -= 4;
            }
        }
        if (slot >= 27) {
            slot -= 27;
        } else {
            slot += 9;
        }
        return slot;
    }
}
