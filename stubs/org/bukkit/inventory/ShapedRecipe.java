// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * A crafting recipe with a shape of 1 to 3 rows of equal length (1 to 3 characters), each
 * character standing for an ingredient set with setIngredient.
 */
public class ShapedRecipe implements Recipe, Keyed {

    private final NamespacedKey key;
    private final ItemStack output;
    private String[] rows;
    private Map<Character, RecipeChoice> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        if (key == null) {
            throw new IllegalArgumentException("key");
        }
        if (result == null || result.getType().isAir()) {
            throw new IllegalArgumentException("Recipe must have non-AIR result.");
        }
        this.key = key;
        this.output = new ItemStack(result);
    }

    /**
     * Sets the shape; characters no longer in the shape lose their ingredient.
     */
    public ShapedRecipe shape(String... shape) {
        if (shape == null) {
            throw new IllegalArgumentException("Must provide a shape");
        }
        if (shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
        }
        int lastLen = -1;
        for (String row : shape) {
            if (row == null) {
                throw new IllegalArgumentException("Shape cannot have null rows");
            }
            if (row.length() < 1 || row.length() > 3) {
                throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, not " + row.length());
            }
            if (lastLen != -1 && lastLen != row.length()) {
                throw new IllegalArgumentException("Crafting recipes must be rectangular");
            }
            lastLen = row.length();
        }
        this.rows = shape.clone();
        Map<Character, RecipeChoice> newIngredients = new HashMap<>();
        for (String row : shape) {
            for (char c : row.toCharArray()) {
                newIngredients.put(c, ingredients.get(c));
            }
        }
        this.ingredients = newIngredients;
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        if (!ingredients.containsKey(key)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        }
        ingredients.put(key, new RecipeChoice.MaterialChoice(Collections.singletonList(ingredient)));
        return this;
    }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
        if (!ingredients.containsKey(key)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        }
        ingredients.put(key, ingredient);
        return this;
    }

    /**
     * Copies of the ingredients by shape character (null for a character without one).
     */
    public Map<Character, RecipeChoice> getChoiceMap() {
        Map<Character, RecipeChoice> result = new HashMap<>();
        for (Map.Entry<Character, RecipeChoice> ingredient : ingredients.entrySet()) {
            result.put(ingredient.getKey(), ingredient.getValue() == null ? null : ingredient.getValue().clone());
        }
        return result;
    }

    /**
     * A representative stack of each ingredient by shape character (null for none).
     */
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> result = new HashMap<>();
        for (Map.Entry<Character, RecipeChoice> ingredient : ingredients.entrySet()) {
            result.put(ingredient.getKey(), ingredient.getValue() == null ? null : ingredient.getValue().getItemStack().clone());
        }
        return result;
    }

    /**
     * A copy of the shape rows (null before shape is called).
     */
    public String[] getShape() {
        return rows == null ? null : rows.clone();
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
