// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/**
 * A blast furnace recipe.
 */
public class BlastingRecipe extends CookingRecipe<BlastingRecipe> {

    public BlastingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result, input, experience, cookingTime);
    }
}
