// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * A human's 41 slots: 0-8 hotbar, 9-35 the rest, 36 boots, 37 leggings, 38 chestplate,
 * 39 helmet, 40 off hand; one hotbar slot is held. addItem fills slots 0-35 only. The hands give
 * an AIR stack when empty.
 */
public class PlayerInventory extends Inventory implements EntityEquipment {

    private int heldItemSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, "Inventory");
    }

    @Override
    int storageSize() {
        return 36;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        this.heldItemSlot = slot;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldItemSlot));
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(40));
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    public ItemStack getHelmet() {
        return getItem(39);
    }

    public void setHelmet(ItemStack helmet) {
        setItem(39, helmet);
    }

    /**
     * The stack in that equipment slot (hands as getItemInMainHand / getItemInOffHand).
     */
    public ItemStack getItem(EquipmentSlot slot) {
        switch (slot) {
            case HAND:
                return getItemInMainHand();
            case OFF_HAND:
                return getItemInOffHand();
            case FEET:
                return getItem(36);
            case LEGS:
                return getItem(37);
            case CHEST:
                return getItem(38);
            default:
                return getItem(39);
        }
    }

    private static ItemStack orAir(ItemStack stack) {
        return stack != null ? stack : new ItemStack(Material.AIR);
    }
}
