// Working replacement of the core library's item builder, written from the plug-in's callers.
package com.meltador.crashcore.utilities;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStackBuilder {

    private final ItemStack item;

    private ItemStackBuilder(Material material) {
        this.item = new ItemStack(material);
    }

    public static ItemStackBuilder Builder(Material material) {
        return new ItemStackBuilder(material);
    }

    public ItemStackBuilder setAmount(int amount) {
        item.setAmount(amount);
        return this;
    }

    public ItemStackBuilder setDisplayName(String name) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return this;
    }

    public ItemStack build() {
        return item.clone();
    }
}
