// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * A stonecutter recipe: one input to the result.
 */
public class StonecuttingRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack output;
    private RecipeChoice ingredient;

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        if (key == null) {
            throw new IllegalArgumentException("key");
        }
        if (result == null || result.getType().isAir()) {
            throw new IllegalArgumentException("Recipe must have non-AIR result.");
        }
        this.key = key;
        this.output = new ItemStack(result);
        this.ingredient = input;
    }

    /**
     * A copy of the input.
     */
    public RecipeChoice getInputChoice() {
        return ingredient.clone();
    }

    /**
     * A representative stack of the input.
     */
    public ItemStack getInput() {
        return ingredient.getItemStack();
    }

    @Override
    public ItemStack getResult() {
        return output.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
