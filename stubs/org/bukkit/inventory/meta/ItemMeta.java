// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory.meta;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * The extra data of an item stack. ItemStack.getItemMeta() hands out a copy; changes count once
 * set back with ItemStack.setItemMeta.
 */
public interface ItemMeta extends Cloneable, PersistentDataHolder {

    boolean hasDisplayName();

    /**
     * The display name, or "" if none.
     */
    String getDisplayName();

    /**
     * Sets the display name; null or "" removes it.
     */
    void setDisplayName(String name);

    boolean hasLore();

    /**
     * A copy of the lore lines, or null if none.
     */
    List<String> getLore();

    /**
     * Sets the lore lines; null or an empty list removes the lore.
     */
    void setLore(List<String> lore);

    boolean hasCustomModelData();

    /**
     * The custom model data; throws IllegalStateException if none is set.
     */
    int getCustomModelData();

    /**
     * Sets the custom model data; null removes it.
     */
    void setCustomModelData(Integer data);

    boolean hasEnchants();

    boolean hasEnchant(Enchantment ench);

    /**
     * The level of that enchantment, 0 if absent.
     */
    int getEnchantLevel(Enchantment ench);

    /**
     * A read-only copy of the enchantments and their levels.
     */
    Map<Enchantment, Integer> getEnchants();

    /**
     * Adds the enchantment at that level. Without ignoreLevelRestriction the level must be 1 to
     * the enchantment's maximum, or nothing changes and false is returned.
     */
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment ench);

    void addItemFlags(ItemFlag... itemFlags);

    void removeItemFlags(ItemFlag... itemFlags);

    Set<ItemFlag> getItemFlags();

    boolean hasItemFlag(ItemFlag flag);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    boolean hasAttributeModifiers();

    /**
     * The modifiers of that attribute (possibly empty), or null if the meta has no modifiers.
     */
    Collection<AttributeModifier> getAttributeModifiers(Attribute attribute);

    /**
     * Adds the modifier; a modifier with the same UUID already on the meta throws
     * IllegalArgumentException.
     */
    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    ItemMeta clone();
}
