// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a slot of a view. The raw slot counts over the whole view; getSlot() is the index
 * inside the clicked inventory (39 is the helmet in a player's own inventory).
 */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final ClickType click;
    private final SlotType slotType;
    private final int whichSlot;
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = view.convertSlot(slot);
        this.click = click;
    }

    /**
     * The stack on the cursor (an AIR stack when empty).
     */
    public ItemStack getCursor() {
        return getView().getCursor();
    }

    /**
     * The stack in the clicked slot (the stored one), or null if the slot is empty.
     */
    public ItemStack getCurrentItem() {
        if (slotType == SlotType.OUTSIDE) {
            return null;
        }
        return getClickedInventory().getItem(whichSlot);
    }

    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public int getSlot() {
        return whichSlot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }
}
