// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/**
 * A campfire recipe.
 */
public class CampfireRecipe extends CookingRecipe<CampfireRecipe> {

    public CampfireRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result, input, experience, cookingTime);
    }
}
