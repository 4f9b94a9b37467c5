/*
 * Older serialized form of a vanilla item's data, with crafting recipes and cooking recipes kept
 * in separate maps. VanillaItems turns it into VanillaItemData2 through fromV1 when the file is
 * loaded.
 */
package com.meltador.crashitem.data.vanilla;

import com.meltador.crashitem.data.FurnaceRecipe;
import com.meltador.crashitem.data.Recipe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;

public class VanillaItemData implements Serializable {
	private static final long serialVersionUID = 1;
	public Material type;

	public List<UUID> scripts = new ArrayList<>();
	public int textureType = 0;

	public long createdOn;
	public UUID createdBy;
	public long modifiedOn;
	public UUID modifiedBy;

	public HashMap<UUID, Recipe> recipes = new HashMap<>();
	public HashMap<UUID, FurnaceRecipe> recipes2 = new HashMap<>();
	public HashSet<String> blockedRecipe = new HashSet<>();
}
