/*
 * Older serialized item record, read from storage and turned into the current form by
 * ItemData2.fromV1; crafting and furnace recipes sit in two separate maps keyed by recipe UUID.
 */
package com.meltador.crashitem.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;

public class ItemData implements Serializable{
	
	/**
	 * Fixed value, so Java serialization keeps accepting stored records of this class after it is
	 * recompiled.
	 */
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
	
	public HashMap<UUID, Recipe> recipes = new HashMap<>();
	public HashMap<UUID, FurnaceRecipe> recipes2 = new HashMap<>();
	
	public String getAttribute(String key) {//avoid null pointer exceptions
		String value = attributes.get(key);
		return (value != null) ? value : "";
	}
}
