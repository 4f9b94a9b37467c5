// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.standin.StandInMeta;

/**
 * A stack of items: type, amount and meta. getItemMeta() hands out a copy and setItemMeta
 * stores a copy.
 */
public class ItemStack implements Cloneable {

    private Material type = Material.AIR;
    private int amount = 0;
    private StandInMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
    }

    /**
     * A copy of the stack, meta included.
     */
    public ItemStack(ItemStack stack) {
        if (stack == null) {
            throw new IllegalArgumentException("Cannot copy null stack");
        }
        this.type = stack.getType();
        this.amount = stack.getAmount();
        if (stack.hasItemMeta()) {
            setItemMeta(stack.getItemMeta());
        }
    }

    public Material getType() {
        return type;
    }

    /**
     * Changes the type; the meta is converted to what the new type takes (data of the old kind,
     * such as a leather colour, is dropped).
     */
    public void setType(Material type) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        if (this.meta != null) {
            this.meta = StandInMeta.asMetaFor(meta, type);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * The type's maximum stack size.
     */
    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * A copy of the meta, a new empty one if none is set, null for air.
     */
    public ItemMeta getItemMeta() {
        return meta == null ? StandInMeta.forMaterial(type) : meta.clone();
    }

    /**
     * True if a meta with anything set is on the stack.
     */
    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /**
     * Stores a copy of the meta (null removes it). Returns false, changing nothing, if the meta
     * does not fit the type (e.g. a leather armour meta on paper, any meta on air).
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            this.meta = null;
            return true;
        }
        if (!StandInMeta.isApplicable(itemMeta, type)) {
            return false;
        }
        StandInMeta converted = StandInMeta.asMetaFor(itemMeta, type);
        if (converted == itemMeta) {
            converted = converted.clone();
        }
        this.meta = converted.isEmpty() ? null : converted;
        return true;
    }

    /**
     * Same type and meta, any amount.
     */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.getType() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemStack)) {
            return false;
        }
        ItemStack stack = (ItemStack) obj;
        return getAmount() == stack.getAmount() && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + type.name().hashCode();
        hash = hash * 31 + getAmount();
        hash = hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
        return hash;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack itemStack = (ItemStack) super.clone();
            if (this.meta != null) {
                itemStack.meta = this.meta.clone();
            }
            return itemStack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    /**
     * The stack as a map: "v", "type", "amount" (if not 1) and "meta" (if set), every value a
     * String, number, boolean, ArrayList or LinkedHashMap, so the map is Java-serializable.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("v", 3465);
        result.put("type", type.name());
        if (getAmount() != 1) {
            result.put("amount", getAmount());
        }
        if (hasItemMeta()) {
            result.put("meta", meta.serialize());
        }
        return result;
    }

    /**
     * The stack {@link #serialize()} described; an unknown type throws IllegalArgumentException.
     */
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.getMaterial((String) args.get("type"));
        int amount = 1;
        if (args.containsKey("amount")) {
            amount = ((Number) args.get("amount")).intValue();
        }
        ItemStack result = new ItemStack(type, amount);
        Object raw = args.get("meta");
        if (raw instanceof Map) {
            result.setItemMeta(StandInMeta.deserialize((Map<?, ?>) raw));
        } else if (raw instanceof ItemMeta) {
            result.setItemMeta((ItemMeta) raw);
        }
        return result;
    }
}
