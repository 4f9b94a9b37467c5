// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

/**
 * A recipe: something that makes a result stack.
 */
public interface Recipe {

    ItemStack getResult();
}
