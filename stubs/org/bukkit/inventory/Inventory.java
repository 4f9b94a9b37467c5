// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/**
 * Slots of item stacks. setItem and addItem store copies; getItem gives the stored stack itself,
 * so changing it changes the inventory; a stored stack of amount 0 or air counts as empty.
 * Its viewers are the online players whose open view shows it.
 */
public class Inventory implements Iterable<ItemStack> {

    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] items;
    final String title;

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public int getMaxStackSize() {
        return 64;
    }

    public InventoryType getType() {
        return type;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public ItemStack getItem(int index) {
        ItemStack stack = items[index];
        if (stack != null && (stack.getType() == Material.AIR || stack.getAmount() <= 0)) {
            items[index] = null;
            return null;
        }
        return stack;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    /**
     * Every slot (null for empty ones).
     */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    /**
     * The slots addItem fills, in order.
     */
    int storageSize() {
        return items.length;
    }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the stacks: each first tops up similar stacks (up to the max stack size), then fills
     * empty slots. Returns what did not fit, by the argument's index (the passed stacks' amounts
     * are lowered to what was left, as the real server does).
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            int max = Math.min(item.getMaxStackSize(), getMaxStackSize());
            for (int slot = 0; slot < storageSize() && item.getAmount() > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there != null && there.getAmount() < max && there.isSimilar(item)) {
                    int moved = Math.min(max - there.getAmount(), item.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            while (item.getAmount() > 0) {
                int slot = firstEmpty();
                if (slot < 0) {
                    leftover.put(i, item);
                    break;
                }
                ItemStack put = item.clone();
                int moved = Math.min(max, item.getAmount());
                put.setAmount(moved);
                this.items[slot] = put;
                item.setAmount(item.getAmount() - moved);
            }
        }
        return leftover;
    }

    /**
     * The online players whose open view shows this inventory.
     */
    public List<HumanEntity> getViewers() {
        List<HumanEntity> viewers = new ArrayList<>();
        if (Bukkit.getServer() == null) {
            return viewers;
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            InventoryView view = p.getOpenInventory();
            if (view.getTopInventory() == this || view.getBottomInventory() == this) {
                viewers.add(p);
            }
        }
        return viewers;
    }

    /**
     * The slots in order, empty ones as null.
     */
    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }
}
