// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.standin;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.profile.PlayerProfile;

/**
 * The stand-in server's item meta: plain fields for everything the plug-in sets. Leather armour
 * gets {@link Leather}, heads get {@link Skull}, every other non-air material this class; all of
 * them are Damageable.
 */
public class StandInMeta implements Damageable {

    private static final Set<Material> LEATHER = EnumSet.of(Material.LEATHER_HELMET, Material.LEATHER_CHESTPLATE,
            Material.LEATHER_LEGGINGS, Material.LEATHER_BOOTS, Material.LEATHER_HORSE_ARMOR);
    private static final Set<Material> HEADS = EnumSet.of(Material.PLAYER_HEAD);

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private LinkedHashMap<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage;
    private LinkedHashMap<Attribute, List<AttributeModifier>> attributeModifiers = new LinkedHashMap<>();
    private StandInDataContainer container = new StandInDataContainer();

    // ---- by material ----

    /**
     * A new empty meta of the kind that material takes, or null for air.
     */
    public static StandInMeta forMaterial(Material type) {
        if (type == null || type.isAir()) {
            return null;
        }
        if (LEATHER.contains(type)) {
            return new Leather();
        }
        if (HEADS.contains(type)) {
            return new Skull();
        }
        return new StandInMeta();
    }

    /**
     * Whether the meta may be put on that material: a plain meta on anything but air, a leather
     * or head meta only on its own kind of material.
     */
    public static boolean isApplicable(ItemMeta meta, Material type) {
        if (type == null || type.isAir() || !(meta instanceof StandInMeta)) {
            return false;
        }
        if (meta instanceof Leather) {
            return LEATHER.contains(type);
        }
        if (meta instanceof Skull) {
            return HEADS.contains(type);
        }
        return true;
    }

    /**
     * The meta as that material takes it: the same object if it already fits, otherwise a new
     * meta of the material's kind with the common data copied (kind-specific data is dropped);
     * null for air.
     */
    public static StandInMeta asMetaFor(ItemMeta meta, Material type) {
        StandInMeta target = forMaterial(type);
        if (target == null) {
            return null;
        }
        StandInMeta source = (StandInMeta) meta;
        if (target.getClass() == source.getClass()) {
            return source;
        }
        target.copyCommon(source);
        return target;
    }

    private void copyCommon(StandInMeta from) {
        displayName = from.displayName;
        lore = from.lore == null ? null : new ArrayList<>(from.lore);
        customModelData = from.customModelData;
        enchantments = new LinkedHashMap<>(from.enchantments);
        flags = EnumSet.copyOf(from.flags);
        unbreakable = from.unbreakable;
        damage = from.damage;
        attributeModifiers = new LinkedHashMap<>();
        for (Map.Entry<Attribute, List<AttributeModifier>> entry : from.attributeModifiers.entrySet()) {
            attributeModifiers.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        container = from.container.copy();
    }

    /**
     * True if nothing is set.
     */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchantments.isEmpty()
                && flags.isEmpty() && !unbreakable && damage == 0 && attributeModifiers.isEmpty()
                && container.isEmpty();
    }

    // ---- ItemMeta ----

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = (name == null || name.isEmpty()) ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        if (lore == null || lore.isEmpty()) {
            this.lore = null;
        } else {
            this.lore = new ArrayList<>(lore.size());
            for (String line : lore) {
                this.lore.add(line == null ? "" : line);
            }
        }
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchantments.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        if (ench == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        return enchantments.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        if (ench == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        Integer level = enchantments.get(ench);
        return level == null ? 0 : level;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (ench == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        if (ignoreLevelRestriction || (level >= 1 && level <= ench.getMaxLevel())) {
            Integer old = enchantments.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        if (ench == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        return enchantments.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.add(flag);
        }
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(flags);
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasAttributeModifiers() {
        return !attributeModifiers.isEmpty();
    }

    @Override
    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        if (attribute == null) {
            throw new IllegalArgumentException("Attribute cannot be null");
        }
        if (!hasAttributeModifiers()) {
            return null;
        }
        List<AttributeModifier> list = attributeModifiers.get(attribute);
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
    }

    @Override
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        if (attribute == null) {
            throw new IllegalArgumentException("Attribute cannot be null");
        }
        if (modifier == null) {
            throw new IllegalArgumentException("AttributeModifier cannot be null");
        }
        for (List<AttributeModifier> list : attributeModifiers.values()) {
            for (AttributeModifier existing : list) {
                if (existing.getUniqueId().equals(modifier.getUniqueId())) {
                    throw new IllegalArgumentException("Cannot register AttributeModifier. Modifier is already applied! " + modifier);
                }
            }
        }
        attributeModifiers.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
        return true;
    }

    /**
     * Every modifier by attribute, read-only, in the order they were added.
     */
    Map<Attribute, List<AttributeModifier>> attributeModifierMap() {
        return Collections.unmodifiableMap(attributeModifiers);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    // ---- Damageable ----

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    // ---- copy, equality, serialization ----

    @Override
    public StandInMeta clone() {
        StandInMeta copy;
        try {
            copy = (StandInMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        copy.copyCommon(this);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        StandInMeta other = (StandInMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && enchantments.equals(other.enchantments)
                && flags.equals(other.flags) && unbreakable == other.unbreakable && damage == other.damage
                && attributeModifiers.equals(other.attributeModifiers) && container.equals(other.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), displayName, lore, customModelData, enchantments, flags, unbreakable,
                damage, attributeModifiers, container);
    }

    /**
     * The meta's kind as stored under "meta-type".
     */
    protected String metaType() {
        return "UNSPECIFIC";
    }

    /**
     * Everything set, as a map of Strings, numbers, booleans, ArrayLists and LinkedHashMaps (all
     * Java-serializable); {@link #deserialize(Map)} reads it back.
     */
    public Map<String, Object> serialize() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (!enchantments.isEmpty()) {
            LinkedHashMap<String, Object> enchants = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
                enchants.put(entry.getKey().getKey().toString(), entry.getValue());
            }
            map.put("enchants", enchants);
        }
        if (!attributeModifiers.isEmpty()) {
            LinkedHashMap<String, Object> attributes = new LinkedHashMap<>();
            for (Map.Entry<Attribute, List<AttributeModifier>> entry : attributeModifiers.entrySet()) {
                ArrayList<Object> list = new ArrayList<>();
                // Each modifier is written here as a plain map of strings and numbers, unlike
                // CraftBukkit, which puts the AttributeModifier objects themselves in the list and
                // leaves them to Bukkit's configuration serialization.
                for (AttributeModifier modifier : entry.getValue()) {
                    LinkedHashMap<String, Object> mod = new LinkedHashMap<>();
                    mod.put("uuid", modifier.getUniqueId().toString());
                    mod.put("name", modifier.getName());
                    mod.put("amount", modifier.getAmount());
                    mod.put("operation", modifier.getOperation().name());
                    if (modifier.getSlot() != null) {
                        mod.put("slot", modifier.getSlot().name());
                    }
                    list.add(mod);
                }
                attributes.put(entry.getKey().name(), list);
            }
            map.put("attribute-modifiers", attributes);
        }
        if (!flags.isEmpty()) {
            ArrayList<Object> list = new ArrayList<>();
            for (ItemFlag flag : flags) {
                list.add(flag.name());
            }
            map.put("ItemFlags", list);
        }
        if (unbreakable) {
            map.put("Unbreakable", true);
        }
        if (damage != 0) {
            map.put("Damage", damage);
        }
        if (!container.isEmpty()) {
            LinkedHashMap<String, Object> values = new LinkedHashMap<>();
            for (Map.Entry<NamespacedKey, Object> entry : container.getRaw().entrySet()) {
                values.put(entry.getKey().toString(), entry.getValue());
            }
            map.put("PublicBukkitValues", values);
        }
        serializeOwn(map);
        return map;
    }

    /**
     * Adds the kind-specific data.
     */
    protected void serializeOwn(Map<String, Object> map) {
    }

    /**
     * Reads the kind-specific data.
     */
    protected void deserializeOwn(Map<?, ?> map) {
    }

    /**
     * A meta from what {@link #serialize()} gave.
     */
    public static StandInMeta deserialize(Map<?, ?> map) {
        Object type = map.get("meta-type");
        StandInMeta meta;
        if ("LEATHER_ARMOR".equals(type)) {
            meta = new Leather();
        } else if ("SKULL".equals(type)) {
            meta = new Skull();
        } else {
            meta = new StandInMeta();
        }
        if (map.get("display-name") != null) {
            meta.setDisplayName((String) map.get("display-name"));
        }
        if (map.get("lore") != null) {
            List<String> lore = new ArrayList<>();
            for (Object line : (List<?>) map.get("lore")) {
                lore.add(String.valueOf(line));
            }
            meta.setLore(lore);
        }
        if (map.get("custom-model-data") != null) {
            meta.customModelData = ((Number) map.get("custom-model-data")).intValue();
        }
        if (map.get("enchants") != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("enchants")).entrySet()) {
                NamespacedKey key = NamespacedKey.fromString(String.valueOf(entry.getKey()));
                Enchantment ench = Enchantment.getByKey(key);
                if (ench != null) {
                    meta.enchantments.put(ench, ((Number) entry.getValue()).intValue());
                }
            }
        }
        if (map.get("attribute-modifiers") != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("attribute-modifiers")).entrySet()) {
                Attribute attribute = Attribute.valueOf(String.valueOf(entry.getKey()));
                for (Object o : (List<?>) entry.getValue()) {
                    Map<?, ?> mod = (Map<?, ?>) o;
                    Object slot = mod.get("slot");
                    meta.addAttributeModifier(attribute, new AttributeModifier(UUID.fromString((String) mod.get("uuid")),
                            (String) mod.get("name"), ((Number) mod.get("amount")).doubleValue(),
                            AttributeModifier.Operation.valueOf((String) mod.get("operation")),
                            slot == null ? null : EquipmentSlot.valueOf((String) slot)));
                }
            }
        }
        if (map.get("ItemFlags") != null) {
            for (Object flag : (List<?>) map.get("ItemFlags")) {
                meta.flags.add(ItemFlag.valueOf(String.valueOf(flag)));
            }
        }
        if (map.get("Unbreakable") != null) {
            meta.unbreakable = (Boolean) map.get("Unbreakable");
        }
        if (map.get("Damage") != null) {
            meta.damage = ((Number) map.get("Damage")).intValue();
        }
        if (map.get("PublicBukkitValues") != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("PublicBukkitValues")).entrySet()) {
                meta.container.putRaw(NamespacedKey.fromString(String.valueOf(entry.getKey())), entry.getValue());
            }
        }
        meta.deserializeOwn(map);
        return meta;
    }

    @Override
    public String toString() {
        return metaType() + "_META:" + serialize();
    }

    /**
     * The meta of leather armour: a dye colour on top of the common data.
     */
    public static class Leather extends StandInMeta implements LeatherArmorMeta {

        /**
         * The colour leather armour has when none is set.
         */
        public static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

        private Color color;

        @Override
        public Color getColor() {
            return color == null ? DEFAULT_LEATHER_COLOR : color;
        }

        @Override
        public void setColor(Color color) {
            this.color = (color == null || color.equals(DEFAULT_LEATHER_COLOR)) ? null : color;
        }

        /**
         * True if a colour other than the default is set.
         */
        public boolean hasColor() {
            return color != null;
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && color == null;
        }

        @Override
        public Leather clone() {
            return (Leather) super.clone();
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj) && Objects.equals(color, ((Leather) obj).color);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Objects.hashCode(color);
        }

        @Override
        protected String metaType() {
            return "LEATHER_ARMOR";
        }

        @Override
        protected void serializeOwn(Map<String, Object> map) {
            if (color != null) {
                map.put("color", color.asRGB());
            }
        }

        @Override
        protected void deserializeOwn(Map<?, ?> map) {
            if (map.get("color") != null) {
                setColor(Color.fromRGB(((Number) map.get("color")).intValue()));
            }
        }
    }

    /**
     * The meta of a head: an owner profile on top of the common data.
     */
    public static class Skull extends StandInMeta implements SkullMeta {

        private PlayerProfile profile;

        @Override
        public PlayerProfile getOwnerProfile() {
            return profile == null ? null : profile.clone();
        }

        @Override
        public void setOwnerProfile(PlayerProfile profile) {
            if (profile == null) {
                this.profile = null;
                return;
            }
            if (profile.getName() == null && profile.getTextures().getSkin() == null) {
                throw new IllegalArgumentException("The skull profile is missing a name or textures!");
            }
            this.profile = profile.clone();
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty() && profile == null;
        }

        @Override
        public Skull clone() {
            Skull copy = (Skull) super.clone();
            copy.profile = profile == null ? null : profile.clone();
            return copy;
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj) && Objects.equals(profile, ((Skull) obj).profile);
        }

        @Override
        public int hashCode() {
            return 31 * super.hashCode() + Objects.hashCode(profile);
        }

        @Override
        protected String metaType() {
            return "SKULL";
        }

        @Override
        protected void serializeOwn(Map<String, Object> map) {
            if (profile != null) {
                LinkedHashMap<String, Object> owner = new LinkedHashMap<>();
                if (profile.getUniqueId() != null) {
                    owner.put("uniqueId", profile.getUniqueId().toString());
                }
                if (profile.getName() != null) {
                    owner.put("name", profile.getName());
                }
                if (profile.getTextures().getSkin() != null) {
                    owner.put("skin", profile.getTextures().getSkin().toString());
                }
                map.put("skull-owner", owner);
            }
        }

        @Override
        protected void deserializeOwn(Map<?, ?> map) {
            Map<?, ?> owner = (Map<?, ?>) map.get("skull-owner");
            if (owner == null) {
                return;
            }
            Object uuid = owner.get("uniqueId");
            PlayerProfile read = new PlayerProfile(uuid == null ? null : UUID.fromString((String) uuid), (String) owner.get("name"));
            Object skin = owner.get("skin");
            if (skin != null) {
                try {
                    URL url = URI.create((String) skin).toURL();
                    read.getTextures().setSkin(url);
                } catch (MalformedURLException | IllegalArgumentException e) {
                    throw new IllegalArgumentException("Bad skin URL: " + skin, e);
                }
            }
            profile = read;
        }
    }
}
