// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

/**
 * What a living entity holds and wears.
 */
public interface EntityEquipment {

    ItemStack getItemInMainHand();
}
