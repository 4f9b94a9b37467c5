// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.StonecuttingRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.profile.PlayerProfile;

/**
 * One-line readable descriptions of stacks and recipes for the stand-in server's console.
 */
public final class Describe {

    private Describe() {
    }

    /**
     * Type and amount, then whatever the meta sets: display name, lore, enchantments with
     * levels, attribute modifiers, flags, unbreakable, model data, colour, skull skin, damage
     * and persistent data. An empty slot (null or air) is "empty".
     */
    public static String item(ItemStack stack) {
        if (stack == null || stack.getType().isAir()) {
            return "empty";
        }
        StringBuilder b = new StringBuilder();
        b.append(stack.getType().name()).append(" x").append(stack.getAmount());
        if (!stack.hasItemMeta()) {
            return b.toString();
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta.hasDisplayName()) {
            b.append(" name=").append(quote(meta.getDisplayName()));
        }
        if (meta.hasLore()) {
            StringJoiner lore = new StringJoiner(", ", "[", "]");
            for (String line : meta.getLore()) {
                lore.add(quote(line));
            }
            b.append(" lore=").append(lore);
        }
        if (meta.hasEnchants()) {
            StringJoiner enchants = new StringJoiner(", ", "{", "}");
            for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                enchants.add(shortKey(entry.getKey().getKey()) + "=" + entry.getValue());
            }
            b.append(" enchants=").append(enchants);
        }
        if (meta instanceof StandInMeta && meta.hasAttributeModifiers()) {
            StringJoiner attributes = new StringJoiner(", ", "{", "}");
            for (Map.Entry<Attribute, List<AttributeModifier>> entry : ((StandInMeta) meta).attributeModifierMap().entrySet()) {
                for (AttributeModifier modifier : entry.getValue()) {
                    String slot = modifier.getSlot() == null ? "" : " @" + modifier.getSlot().name();
                    attributes.add(shortKey(entry.getKey().getKey()) + " " + operation(modifier) + slot
                            + " (" + modifier.getName() + ")");
                }
            }
            b.append(" attributes=").append(attributes);
        }
        if (!meta.getItemFlags().isEmpty()) {
            StringJoiner flags = new StringJoiner(", ", "[", "]");
            for (ItemFlag flag : meta.getItemFlags()) {
                flags.add(flag.name());
            }
            b.append(" flags=").append(flags);
        }
        if (meta.isUnbreakable()) {
            b.append(" unbreakable");
        }
        if (meta.hasCustomModelData()) {
            b.append(" modeldata=").append(meta.getCustomModelData());
        }
        if (meta instanceof StandInMeta.Leather && ((StandInMeta.Leather) meta).hasColor()) {
            int rgb = ((StandInMeta.Leather) meta).getColor().asRGB();
            b.append(" colour=").append(rgb).append(String.format(" (#%06X)", rgb));
        }
        if (meta instanceof StandInMeta.Skull) {
            PlayerProfile profile = ((StandInMeta.Skull) meta).getOwnerProfile();
            if (profile != null) {
                b.append(" skull=");
                if (profile.getTextures().getSkin() != null) {
                    b.append(profile.getTextures().getSkin());
                } else {
                    b.append(profile.getName() != null ? profile.getName() : profile.getUniqueId());
                }
            }
        }
        if (meta instanceof StandInMeta && ((StandInMeta) meta).hasDamage()) {
            int damage = ((StandInMeta) meta).getDamage();
            b.append(" damage=").append(damage);
            if (stack.getType().getMaxDurability() > 0) {
                b.append("/").append(stack.getType().getMaxDurability());
            }
        }
        if (meta instanceof StandInMeta && !meta.getPersistentDataContainer().isEmpty()) {
            StringJoiner data = new StringJoiner(", ", "{", "}");
            for (Map.Entry<NamespacedKey, Object> entry : ((StandInDataContainer) meta.getPersistentDataContainer()).getRaw().entrySet()) {
                data.add(entry.getKey() + "=" + entry.getValue());
            }
            b.append(" data=").append(data);
        }
        return b.toString();
    }

    /**
     * Key, kind, then shape and ingredients (or input, experience and time), then the result.
     */
    public static String recipe(Recipe recipe) {
        StringBuilder b = new StringBuilder();
        if (recipe instanceof Keyed) {
            b.append(((Keyed) recipe).getKey()).append(' ');
        }
        if (recipe instanceof ShapedRecipe) {
            ShapedRecipe shaped = (ShapedRecipe) recipe;
            b.append("shaped ");
            String[] shape = shaped.getShape();
            StringJoiner rows = new StringJoiner("|", "[", "]");
            if (shape != null) {
                for (String row : shape) {
                    rows.add(row);
                }
            }
            b.append(rows);
            Map<Character, RecipeChoice> choices = shaped.getChoiceMap();
            List<Character> seen = new ArrayList<>();
            if (shape != null) {
                for (String row : shape) {
                    for (char c : row.toCharArray()) {
                        if (seen.contains(c)) {
                            continue;
                        }
                        seen.add(c);
                        RecipeChoice choice = choices.get(c);
                        if (choice != null) {
                            b.append(' ').append(c).append('=').append(choice(choice));
                        }
                    }
                }
            }
        } else if (recipe instanceof ShapelessRecipe) {
            b.append("shapeless ");
            StringJoiner list = new StringJoiner(", ", "[", "]");
            for (RecipeChoice choice : ((ShapelessRecipe) recipe).getChoiceList()) {
                list.add(choice(choice));
            }
            b.append(list);
        } else if (recipe instanceof CookingRecipe) {
            CookingRecipe<?> cooking = (CookingRecipe<?>) recipe;
            String kind = recipe instanceof FurnaceRecipe ? "furnace"
                    : recipe instanceof SmokingRecipe ? "smoking"
                    : recipe instanceof BlastingRecipe ? "blasting"
                    : recipe instanceof CampfireRecipe ? "campfire" : "cooking";
            b.append(kind).append(" input=").append(choice(cooking.getInputChoice()))
                    .append(" exp=").append(cooking.getExperience())
                    .append(" time=").append(cooking.getCookingTime());
        } else if (recipe instanceof StonecuttingRecipe) {
            b.append("stonecutting input=").append(choice(((StonecuttingRecipe) recipe).getInputChoice()));
        } else {
            b.append(recipe.getClass().getSimpleName());
        }
        b.append(" -> ").append(item(recipe.getResult()));
        return b.toString();
    }

    private static String choice(RecipeChoice choice) {
        if (choice instanceof RecipeChoice.MaterialChoice) {
            StringJoiner list = new StringJoiner("|");
            for (Material material : ((RecipeChoice.MaterialChoice) choice).getChoices()) {
                list.add(material.name().toLowerCase());
            }
            return list.toString();
        }
        if (choice instanceof RecipeChoice.ExactChoice) {
            StringJoiner list = new StringJoiner(" | ", "exact(", ")");
            for (ItemStack stack : ((RecipeChoice.ExactChoice) choice).getChoices()) {
                list.add(item(stack));
            }
            return list.toString();
        }
        return String.valueOf(choice);
    }

    private static String operation(AttributeModifier modifier) {
        double amount = modifier.getAmount();
        switch (modifier.getOperation()) {
            case ADD_NUMBER:
                return (amount >= 0 ? "+" : "") + amount;
            case ADD_SCALAR:
                return (amount >= 0 ? "+" : "") + amount + " scalar";
            default:
                return "*" + (1 + amount);
        }
    }

    private static String shortKey(NamespacedKey key) {
        return NamespacedKey.MINECRAFT.equals(key.getNamespace()) ? key.getKey() : key.toString();
    }

    private static String quote(String text) {
        return "\"" + text + "\"";
    }
}
