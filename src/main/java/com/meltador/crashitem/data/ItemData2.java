/*
 * Current serialized item record, holding every kind of recipe in one map keyed by recipe UUID;
 * fromV1 builds one from an older record.
 */
package com.meltador.crashitem.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;

public class ItemData2 implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String name;
	public int id;
	
	public Material type;
	public String displayName, lore;
	public String enchantments;
	public HashSet<String> properties;

	public List<UUID> scripts = new ArrayList<UUID>();
	public HashMap<String, String> attributes;

	public int textureType = 0;
	
	public long createdOn;
	public UUID createdBy;
	
	public long modifiedOn;
	public UUID modifiedBy;
	
	/**
	 * Values may be Recipe, FurnaceRecipe or StonecutterRecipe, and Item picks how to register
	 * each one by its runtime type.
	 */
	public HashMap<UUID, IRecipe> recipes = new HashMap<>();
	
	public String getAttribute(String key) {//avoid null pointer exceptions
		String value = attributes.get(key);
		return (value != null) ? value : "";
	}
	
	/**
	 * Copies each field by reference, so scripts, attributes and properties stay shared with the
	 * old record. Both old recipe maps are merged into recipes, and a UUID present in both keeps
	 * the recipes2 entry because it is put last.
	 */
	public static ItemData2 fromV1(ItemData data) {
		//copy over shared fields
		
		ItemData2 data2 = new ItemData2();
		
		data2.name = data.name;
		data2.id = data.id;
		
		data2.type = data.type;
		data2.displayName = data.displayName;
		data2.lore = data.lore;
		data2.enchantments = data.enchantments;
		data2.properties = data.properties;

		data2.scripts = data.scripts;
		data2.attributes = data.attributes;

		data2.textureType = data.textureType;
		
		data2.createdOn = data.createdOn;
		data2.createdBy = data.createdBy;
		
		data2.modifiedOn = data.modifiedOn;
		data2.modifiedBy = data.modifiedBy;
		
		for(UUID uuid : data.recipes.keySet()) {
			
			data2.recipes.put(uuid, data.recipes.get(uuid));
		}
		for(UUID uuid : data.recipes2.keySet()) {
			
			data2.recipes.put(uuid, data.recipes2.get(uuid));
		}
		
		return data2;
	}
}
