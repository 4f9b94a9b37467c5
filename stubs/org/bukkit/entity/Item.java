// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * An item stack lying on the ground.
 */
public class Item extends Entity {

    private ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        super(EntityType.DROPPED_ITEM, location);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack stack) {
        this.itemStack = stack;
    }

    @Override
    public double getWidth() {
        return 0.25;
    }

    @Override
    public double getHeight() {
        return 0.25;
    }
}
