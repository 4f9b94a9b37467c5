// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Makes item metas.
 */
public class ItemFactory {

    /**
     * A new meta of the kind that material's stacks carry (null for air).
     */
    public ItemMeta getItemMeta(Material material) {
        return new ItemStack(material).getItemMeta();
    }
}
