// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * A recipe cooking one input into the result, with experience and a cooking time in ticks.
 */
public abstract class CookingRecipe<T extends CookingRecipe<?>> implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack output;
    private RecipeChoice ingredient;
    private float experience;
    private int cookingTime;

    public CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        if (key == null) {
            throw new IllegalArgumentException("key");
        }
        if (result == null || result.getType().isAir()) {
            throw new IllegalArgumentException("Recipe must have non-AIR result.");
        }
        this.key = key;
        this.output = new ItemStack(result);
        this.ingredient = input;
        this.experience = experience;
        this.cookingTime = cookingTime;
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

    public float getExperience() {
        return experience;
    }

    public int getCookingTime() {
        return cookingTime;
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
