/*
 * Serializable data for one vanilla material, written to disk by VanillaItem.save. All recipe
 * kinds share one UUID-keyed map, and loadRecipe tells them apart by their runtime type.
 */
package com.meltador.crashitem.data.vanilla;

import com.meltador.crashitem.data.IRecipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;

public class VanillaItemData2 implements Serializable {
	private static final long serialVersionUID = 1;
	public Material type;

	public List<UUID> scripts = new ArrayList<>();
	public int textureType = 0;

	public long createdOn;
	public UUID createdBy;
	public long modifiedOn;
	public UUID modifiedBy;

	public HashMap<UUID, IRecipe> recipes = new HashMap<>();
	public HashSet<String> blockedRecipe = new HashSet<>();

	/**
	 * Copies the scalar fields and reuses the v1 scripts and blockedRecipe collections without
	 * copying them. Both recipe maps are merged into one, so when a UUID appears in both, the
	 * recipes2 entry wins because it is put second.
	 */
	public static VanillaItemData2 fromV1(VanillaItemData data) {
		VanillaItemData2 data2 = new VanillaItemData2();
		data2.type = data.type;
		data2.scripts = data.scripts;
		data2.textureType = data.textureType;
		data2.createdOn = data.createdOn;
		data2.createdBy = data.createdBy;
		data2.modifiedOn = data.modifiedOn;
		data2.modifiedBy = data.modifiedBy;
		data2.blockedRecipe = data.blockedRecipe;
		for (UUID uuid : data.recipes.keySet()) {
			data2.recipes.put(uuid, data.recipes.get(uuid));
		}
		for (UUID uuid : data.recipes2.keySet()) {
			data2.recipes.put(uuid, data.recipes2.get(uuid));
		}
		return data2;
	}
}
