/*
 * Builds Bukkit ItemStacks from an Item's stored data. createItem makes the real in-game stack,
 * and createItemButton makes a display copy. Both map the data's display name, lore, property
 * flags, enchantment lines and attribute entries onto an ItemMeta, then write that meta back to
 * the stack. createItem can also start from a serialized base stack. It then tags the meta with
 * persistent keys for the script, the item id, placement and dig speed, and finally runs the
 * item's script on the finished stack.
 */
package com.meltador.crashitem.data;

import com.meltador.crashcore.storage.SerializationManager;
import com.meltador.crashcore.utilities.ColorUtils;
import com.meltador.crashcore.utilities.SkullUtils;
import com.meltador.crashitem.Main;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public class ItemManager {

	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	public static ItemStack createItem(Item item) {
		return createItem(item, 1);
	}

	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	public static ItemStack createItem(Item item, int amount) {
		// Starts from a plain stack of the stored material; this is replaced below if a serialized
		// base exists.
		ItemStack itemstack = new ItemStack(item.data.type, amount);
		String base = item.data.attributes.get("base");
		if (base != null) {
			// The base attribute holds Base64 of a Java-serialized map, which SerializationManager
			// rebuilds into an ItemStack; if reading fails, the plain stack from above is kept.
			byte[] bytes = Base64.getDecoder().decode(base);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			try {
				ObjectInputStream objectStream = new ObjectInputStream(byteStream);
				itemstack = (ItemStack) SerializationManager.deserialize(HashMap.class.cast(objectStream.readObject()));
			} catch (IOException | ClassNotFoundException e) {
			}
			// The deserialized stack carries its own amount, so the requested amount is applied
			// again.
			itemstack.setAmount(amount);
		}
		ItemMeta meta = itemstack.getItemMeta();
		// Bukkit's getItemMeta can return null (for air), so a fresh meta for the material is
		// requested from the item factory.
		if (meta == null) {
			meta = Bukkit.getItemFactory().getItemMeta(itemstack.getType());
		}
		meta.setDisplayName("§r" + ColorUtils.color(item.data.displayName));
		// The first script UUID is stored as a string under SCRIPT_KEY and is used again at the
		// end to run that script.
		UUID script = item.data.scripts.get(0);
		meta.getPersistentDataContainer().set(Main.SCRIPT_KEY, PersistentDataType.STRING, script.toString());
		if (item.data.properties.contains("unbreakable")) {
			meta.setUnbreakable(true);
		}
		if (item.data.properties.contains("hideenchants")) {
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		}
		if (item.data.properties.contains("hideattributes")) {
			meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		}
		if (item.data.properties.contains("hideunbreakable")) {
			meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
		}
		if (item.data.properties.contains("hidedestroys")) {
			meta.addItemFlags(ItemFlag.HIDE_DESTROYS);
		}
		if (item.data.properties.contains("hideplacedon")) {
			meta.addItemFlags(ItemFlag.HIDE_PLACED_ON);
		}
		if (item.data.properties.contains("hidepotioneffects")) {
			meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
		}
		if (item.data.properties.contains("hidedye")) {
			meta.addItemFlags(ItemFlag.HIDE_DYE);
		}
		if (item.data.properties.contains("helmetbehavior")) {
			// Records the stack's material name under HELMET_BEHAVIOR_KEY.
			meta.getPersistentDataContainer().set(Main.HELMET_BEHAVIOR_KEY, PersistentDataType.STRING, itemstack.getType().toString());
		}
		List<String> lore = new ArrayList<>();
		for (String line : item.data.lore.split("\n")) {
			lore.add(ColorUtils.color(line));
		}
		// An empty lore text splits into one blank line, so in that case the lore is left unset
		// instead of showing an empty line.
		if (!lore.isEmpty() && !(lore.size() == 1 && lore.get(0).isBlank()))
			meta.setLore(lore);
		// Each enchantment line has the form name=level: "sharpness=5" looks up
		// minecraft:sharpness at level 5, while "ns:key=2" uses that namespace. Lines are skipped
		// if they lack exactly one "=", have a non-integer level, have an invalid key or name an
		// unknown enchantment.
		for (String line : item.data.enchantments.split("\n")) {
			String[] values = line.split("=");
			if (values.length != 2) {
				continue;
			}
			int level;
			try {
				level = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				continue;
			}
			Enchantment ench = null;
			String[] name = values[0].split(":");
			try {
				if (name.length == 1) {
					ench = Enchantment.getByKey(NamespacedKey.minecraft(name[0]));
				} else if (name.length == 2) {
					ench = Enchantment.getByKey(new NamespacedKey(name[0], name[1]));
				}
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (ench != null) {
				// Passing true lets the level go past the enchantment's normal maximum.
				meta.addEnchant(ench, level, true);
			}
		}
		// Tags the stack with the item id under CRASHITEMS_KEY.
		meta.getPersistentDataContainer().set(Main.CRASHITEMS_KEY, PersistentDataType.INTEGER, item.data.id);
		// Each attribute entry either selects a vanilla Attribute, applied after the switch, or
		// writes a persistent tag directly; keys with no case, such as "base", have no effect
		// here.
		for (Map.Entry<String, String> entry : item.data.attributes.entrySet()) {
			Attribute attr = null;
			switch (entry.getKey()) {
			case "genericattackdamage":
				attr = Attribute.GENERIC_ATTACK_DAMAGE;
				break;
			case "genericattackspeed":
				attr = Attribute.GENERIC_ATTACK_SPEED;
				break;
			case "genericarmor":
				attr = Attribute.GENERIC_ARMOR;
				break;
			case "genericarmortoughness":
				attr = Attribute.GENERIC_ARMOR_TOUGHNESS;
				break;
			case "genericmovementspeed":
				attr = Attribute.GENERIC_MOVEMENT_SPEED;
				break;
			case "genericflyingspeed":
				attr = Attribute.GENERIC_FLYING_SPEED;
				break;
			case "genericknockbackresistance":
				attr = Attribute.GENERIC_KNOCKBACK_RESISTANCE;
				break;
			case "genericluck":
				attr = Attribute.GENERIC_LUCK;
				break;
			case "genericattackknockback":
				attr = Attribute.GENERIC_ATTACK_KNOCKBACK;
				break;
			case "genericmaxhealth":
				attr = Attribute.GENERIC_MAX_HEALTH;
				break;
			case "crashtags":

				break;
			case "placecustomblock":
				// Stores the value, parsed as an integer, under the block plugin's ITEM_KEY.
				meta.getPersistentDataContainer().set(com.meltador.crashblock.Main.ITEM_KEY, PersistentDataType.INTEGER, Integer.parseInt(entry.getValue()));
				break;
			case "placecustommodel":
				// With the placecustommodellikeablock property, "lamp" is stored as "#lamp";
				// without it, as "lamp".
				meta.getPersistentDataContainer().set(Main.PLACE_CUSTOM_MODEL_KEY, PersistentDataType.STRING, (item.data.properties.contains("placecustommodellikeablock") ? "#" : "") + entry.getValue());
				break;
			case "customarmor":
				if (meta instanceof LeatherArmorMeta && entry.getValue() != null && !entry.getValue().isEmpty()) {
					LeatherArmorMeta armor = (LeatherArmorMeta) meta;
					try {
						// The number is offset by 1000 to give the RGB value, so "5" gives color
						// 1005; a non-numeric value leaves the color unchanged.
						armor.setColor(Color.fromRGB(1000 + Integer.parseInt(entry.getValue())));
					} catch (NumberFormatException e) {
					}
				}
				break;
			case "customskull":
				if (meta instanceof SkullMeta && entry.getValue() != null && !entry.getValue().isEmpty()) {
					SkullMeta skull = (SkullMeta) meta;
					try {
						// Any failure while building the skull profile leaves the skull unchanged.
						skull.setOwnerProfile(SkullUtils.getSkullProfile(entry.getValue()));
					} catch (Exception e) {
					}
				}
				break;
			case "digspeed":
				// Stored as a double under DIG_SPEED_KEY.
				meta.getPersistentDataContainer().set(Main.DIG_SPEED_KEY, PersistentDataType.DOUBLE, Double.parseDouble(entry.getValue()));
				break;
			}
			if (attr != null && item.data.attributes.containsKey(entry.getKey())) {
				try {
					// Adds the parsed value to the attribute and names the modifier after the
					// attribute key's path; values that are not numbers are skipped.
					meta.addAttributeModifier(attr, new AttributeModifier(attr.getKey().getKey(), Double.parseDouble(entry.getValue()), AttributeModifier.Operation.ADD_NUMBER));
				} catch (NumberFormatException e) {
				}
			}
		}
		// Custom model data is the id offset by 100, so id 7 gives 107.
		meta.setCustomModelData(100 + item.data.id);
		itemstack.setItemMeta(meta);
		// The script runs last so that it sees the fully built stack.
		Scripts.getCompiledScript(script).run("item_createaction", itemstack);
		return itemstack;
	}

	/**
	 * Builds a one-item listing copy with the same name, flags, enchantments, attributes and model
	 * data, but with no base stack, no persistent tags and no script run; its lore starts with
	 * gray ID and Name lines.
	 */
	@SuppressWarnings("deprecation")
	public static ItemStack createItemButton(Item item) {
		ItemStack itemstack = new ItemStack(item.data.type);
		ItemMeta meta = itemstack.getItemMeta();
		if (meta == null) {
			meta = Bukkit.getItemFactory().getItemMeta(itemstack.getType());
		}
		meta.setDisplayName("§r" + ColorUtils.color(item.data.displayName));
		if (item.data.properties.contains("unbreakable")) {
			meta.setUnbreakable(true);
		}
		if (item.data.properties.contains("hideenchants")) {
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		}
		if (item.data.properties.contains("hideattributes")) {
			meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		}
		if (item.data.properties.contains("hideunbreakable")) {
			meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
		}
		if (item.data.properties.contains("hidedestroys")) {
			meta.addItemFlags(ItemFlag.HIDE_DESTROYS);
		}
		if (item.data.properties.contains("hideplacedon")) {
			meta.addItemFlags(ItemFlag.HIDE_PLACED_ON);
		}
		if (item.data.properties.contains("hidepotioneffects")) {
			meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
		}
		if (item.data.properties.contains("hidedye")) {
			meta.addItemFlags(ItemFlag.HIDE_DYE);
		}
		List<String> lore = new ArrayList<>();
		// With these two header lines the list always has at least two entries, so the lore is
		// always set.
		lore.add("§8ID: " + item.data.id);
		lore.add("§8Name: " + item.data.name);
		for (String line : item.data.lore.split("\n")) {
			lore.add(ColorUtils.color(line));
		}
		if (!lore.isEmpty() && !(lore.size() == 1 && lore.get(0).isBlank()))
			meta.setLore(lore);
		for (String line : item.data.enchantments.split("\n")) {
			String[] values = line.split("=");
			if (values.length != 2) {
				continue;
			}
			int level;
			try {
				level = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				continue;
			}
			Enchantment ench = null;
			String[] name = values[0].split(":");
			try {
				if (name.length == 1) {
					ench = Enchantment.getByKey(NamespacedKey.minecraft(name[0]));
				} else if (name.length == 2) {
					ench = Enchantment.getByKey(new NamespacedKey(name[0], name[1]));
				}
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (ench != null) {
				meta.addEnchant(ench, level, true);
			}
		}
		for (Map.Entry<String, String> entry : item.data.attributes.entrySet()) {
			Attribute attr = null;
			switch (entry.getKey()) {
			case "genericattackdamage":
				attr = Attribute.GENERIC_ATTACK_DAMAGE;
				break;
			case "genericattackspeed":
				attr = Attribute.GENERIC_ATTACK_SPEED;
				break;
			case "genericarmor":
				attr = Attribute.GENERIC_ARMOR;
				break;
			case "genericarmortoughness":
				attr = Attribute.GENERIC_ARMOR_TOUGHNESS;
				break;
			case "genericmovementspeed":
				attr = Attribute.GENERIC_MOVEMENT_SPEED;
				break;
			case "genericflyingspeed":
				attr = Attribute.GENERIC_FLYING_SPEED;
				break;
			case "genericknockbackresistance":
				attr = Attribute.GENERIC_KNOCKBACK_RESISTANCE;
				break;
			case "genericluck":
				attr = Attribute.GENERIC_LUCK;
				break;
			case "genericattackknockback":
				attr = Attribute.GENERIC_ATTACK_KNOCKBACK;
				break;
			case "genericmaxhealth":
				attr = Attribute.GENERIC_MAX_HEALTH;
				break;
			// Uses the same color offset as createItem: "5" gives RGB 1005.
			case "customarmor":
				if (meta instanceof LeatherArmorMeta && entry.getValue() != null && !entry.getValue().isEmpty()) {
					LeatherArmorMeta armor = (LeatherArmorMeta) meta;
					try {
						armor.setColor(Color.fromRGB(1000 + Integer.parseInt(entry.getValue())));
					} catch (NumberFormatException e) {
					}
				}
				break;
			case "customskull":
				if (meta instanceof SkullMeta && entry.getValue() != null && !entry.getValue().isEmpty()) {
					SkullMeta skull = (SkullMeta) meta;
					try {
						skull.setOwnerProfile(SkullUtils.getSkullProfile(entry.getValue()));
					} catch (Exception e) {
					}
				}
				break;
			}
			if (attr != null && item.data.attributes.containsKey(entry.getKey())) {
				try {
					meta.addAttributeModifier(attr, new AttributeModifier(attr.getKey().getKey(), Double.parseDouble(entry.getValue()), AttributeModifier.Operation.ADD_NUMBER));
				} catch (NumberFormatException e) {
				}
			}
		}
		// Matches createItem's model data, so the button carries the real item's custom model
		// number.
		meta.setCustomModelData(100 + item.data.id);
		itemstack.setItemMeta(meta);
		return itemstack;
	}

}
