// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * The vanilla enchantments (1.20 names), looked up by their minecraft key.
 */
public class Enchantment implements Keyed {

    /**
     * Each constructor fills this map, so it must be declared before the constants. The stub keeps
     * its own lookup table, while Bukkit's 1.20 constants and getByKey come from the server's
     * enchantment registry.
     */
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("protection", 4);
    public static final Enchantment PROTECTION_FIRE = new Enchantment("fire_protection", 4);
    public static final Enchantment PROTECTION_FALL = new Enchantment("feather_falling", 4);
    public static final Enchantment PROTECTION_EXPLOSIONS = new Enchantment("blast_protection", 4);
    public static final Enchantment PROTECTION_PROJECTILE = new Enchantment("projectile_protection", 4);
    public static final Enchantment OXYGEN = new Enchantment("respiration", 3);
    public static final Enchantment WATER_WORKER = new Enchantment("aqua_affinity", 1);
    public static final Enchantment THORNS = new Enchantment("thorns", 3);
    public static final Enchantment DEPTH_STRIDER = new Enchantment("depth_strider", 3);
    public static final Enchantment FROST_WALKER = new Enchantment("frost_walker", 2);
    public static final Enchantment BINDING_CURSE = new Enchantment("binding_curse", 1);
    public static final Enchantment DAMAGE_ALL = new Enchantment("sharpness", 5);
    public static final Enchantment DAMAGE_UNDEAD = new Enchantment("smite", 5);
    public static final Enchantment DAMAGE_ARTHROPODS = new Enchantment("bane_of_arthropods", 5);
    public static final Enchantment KNOCKBACK = new Enchantment("knockback", 2);
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", 2);
    public static final Enchantment LOOT_BONUS_MOBS = new Enchantment("looting", 3);
    public static final Enchantment SWEEPING_EDGE = new Enchantment("sweeping", 3);
    public static final Enchantment DIG_SPEED = new Enchantment("efficiency", 5);
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", 1);
    public static final Enchantment DURABILITY = new Enchantment("unbreaking", 3);
    public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment("fortune", 3);
    public static final Enchantment ARROW_DAMAGE = new Enchantment("power", 5);
    public static final Enchantment ARROW_KNOCKBACK = new Enchantment("punch", 2);
    public static final Enchantment ARROW_FIRE = new Enchantment("flame", 1);
    public static final Enchantment ARROW_INFINITE = new Enchantment("infinity", 1);
    public static final Enchantment LUCK = new Enchantment("luck_of_the_sea", 3);
    public static final Enchantment LURE = new Enchantment("lure", 3);
    public static final Enchantment LOYALTY = new Enchantment("loyalty", 3);
    public static final Enchantment IMPALING = new Enchantment("impaling", 5);
    public static final Enchantment RIPTIDE = new Enchantment("riptide", 3);
    public static final Enchantment CHANNELING = new Enchantment("channeling", 1);
    public static final Enchantment MULTISHOT = new Enchantment("multishot", 1);
    public static final Enchantment QUICK_CHARGE = new Enchantment("quick_charge", 3);
    public static final Enchantment PIERCING = new Enchantment("piercing", 4);
    public static final Enchantment MENDING = new Enchantment("mending", 1);
    public static final Enchantment VANISHING_CURSE = new Enchantment("vanishing_curse", 1);
    public static final Enchantment SOUL_SPEED = new Enchantment("soul_speed", 3);
    public static final Enchantment SWIFT_SNEAK = new Enchantment("swift_sneak", 3);

    private final NamespacedKey key;
    private final int maxLevel;

    /**
     * Only the key and the maximum level are kept. Bukkit's abstract class also declares the name,
     * start level, item target, treasure, curse, conflict and can-enchant methods, which this stub
     * lacks.
     */
    private Enchantment(String key, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
        BY_KEY.put(this.key, this);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * The enchantment with that key, or null.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + "]";
    }
}
