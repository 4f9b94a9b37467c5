/*
 * Wraps one LootTableData and works on it in three ways: save and remove keep it as "<id>.dat" in
 * a "loottables" data folder, getPools and setPools turn its pools into and out of JSON for the
 * panel packets, and getItems rolls the pools into item stacks. An entry's item string counts as a
 * custom item id when it parses as an integer and as a material name otherwise, and getPools and
 * getItems both follow that split.
 */
package com.meltador.crashitem.data.loottable;

import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashcore.utilities.ItemStackBuilder;
import com.meltador.crashitem.Main;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.ItemManager;
import com.meltador.crashitem.data.Items;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class LootTable {

	public LootTableData data;
	
	public LootTable(UUID id) {
		this.data = new LootTableData();
		this.data.id = id;
		this.data.name = "New LootTable";
	}
	
	public LootTable(LootTableData data) {
		this.data = data;
	}
	
	public void save() {
		File file = new File(Main.INSTANCE.getDataFolder(), "loottables");
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			SLAPI.save(data, new File(file, data.id + ".dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void remove() {
		File file = new File(Main.INSTANCE.getDataFolder(), "loottables");
		try {
			new File(file, data.id + ".dat").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public JsonArray getPools( boolean addImages ) {
		JsonArray pools = new JsonArray();
		for ( PoolData poolData : data.pools ) {
			JsonObject pool = new JsonObject();
			pool.addProperty("rolls", poolData.rolls);
			JsonArray entries = new JsonArray();
			for ( EntryData entryData : poolData.entries ) {
				JsonObject entry = new JsonObject();
				entry.addProperty("item", entryData.item);
				if ( addImages ) {
					try {
						Item item = Items.getItem(Integer.parseInt(entryData.item), null);
						if ( item != null ) {
							String minecrafthead = item.data.attributes.get("customskull");
							// The display hint depends on the item: a player head with a
							// customskull attribute gets a minecrafthead model, textureType 0 gets
							// a vanilla item image, textureType 3 gets a minecraft model by
							// material, and any other type gets the item's texture in the server
							// resource pack.
							if ( (item.data.type == Material.PLAYER_HEAD && minecrafthead != null) ) {
								entry.addProperty("modeltype", "minecrafthead:" + minecrafthead);
							} else if ( item.data.textureType == 0 ) {
								entry.addProperty("image", "/images/invsee/items/" + item.data.type.toString().toLowerCase() + ".png");
							} else if ( item.data.textureType == 3 ) {
								entry.addProperty("modeltype", "minecraft:" + item.data.type.toString().toLowerCase());
							} else {
								entry.addProperty("image", "/serverdata/" + ConnectionClientHandler.serverID + "/resourcepack/assets/crashplugin/textures/item/" + item.data.id + ".png");
							}
						}
					} catch ( NumberFormatException e ) {
						// not a custom item id, so it names a vanilla material
						entry.addProperty("image", "/images/invsee/items/" + entryData.item + ".png");
					}
				}
				entry.addProperty("weight", entryData.weight);
				JsonArray functions = new JsonArray();
				for ( EntryFunctionData functionData : entryData.functions ) {
					JsonObject function = new JsonObject();
					function.addProperty("type", functionData.type);
					// Only setcount carries data, its min and max; other function types are sent
					// with their type alone.
					if ( functionData.type.equals("setcount") ) {
						function.addProperty("min", (int)functionData.datas[0]);
						function.addProperty("max", (int)functionData.datas[1]);
					}
					functions.add(function);
				}
				entry.add("functions", functions);
				entries.add(entry);
			}
			pool.add("entries", entries);
			pools.add(pool);
		}
		return pools;
	}
	
	public void setPools( JsonArray pools ) {
		List<PoolData> newPools = new ArrayList<PoolData>();
		for ( int i = 0; i < pools.size(); i++ ) {
			JsonObject pool = pools.get(i).getAsJsonObject();
			PoolData poolData = new PoolData();
			poolData.rolls = pool.get("rolls").getAsInt();
			JsonArray entries = pool.get("entries").getAsJsonArray();
			for ( int e = 0; e < entries.size(); e++ ) {
				JsonObject entry = entries.get(e).getAsJsonObject();
				EntryData entryData = new EntryData();
				// Item names are normalized, so "Minecraft:Diamond Sword" becomes
				// "minecraft:diamond_sword" and then "diamond_sword", matching the lowercase
				// material names that getItems upper-cases.
				entryData.item = entry.get("item").getAsString().toLowerCase().replace(" ", "_").replace("minecraft:", "");
				entryData.weight = entry.get("weight").getAsFloat();
				JsonArray functions = entry.get("functions").getAsJsonArray();
				for ( int f = 0; f < functions.size(); f++ ) {
					JsonObject function = functions.get(f).getAsJsonObject();
					EntryFunctionData functionData = new EntryFunctionData();
					functionData.type = function.get("type").getAsString();
					if ( functionData.type.equals("setcount") ) {
						functionData.datas = new Object[] { function.get("min").getAsInt(), function.get("max").getAsInt() };
					}
					entryData.functions.add(functionData);
				}
				poolData.entries.add(entryData);
			}
			newPools.add(poolData);
		}
		// The new list replaces the old one only after the whole array has parsed; a missing field
		// throws earlier and leaves data.pools unchanged.
		data.pools = newPools;
	}
	
	/**
	 * Each pool with entries makes rolls weighted picks, and each pick becomes one stack, or
	 * nothing when the entry names no known custom item or material.
	 */
	public List<ItemStack> getItems() {
		List<ItemStack> items = new ArrayList<ItemStack>();
		for ( PoolData poolData : data.pools ) {
			if ( poolData.entries.isEmpty() ) continue;
			for ( int i = 0; i < poolData.rolls; i++ ) {
				EntryData entryData = this.selectRandomEntry(poolData.entries);
				if ( entryData == null ) continue;
				ItemStack item = null;
				try {
					Item crashItem = Items.getItem(Integer.parseInt(entryData.item), null);
					if ( crashItem != null ) {
						item = ItemManager.createItem(crashItem);
					}
				} catch ( NumberFormatException e ) {
					// Non-numeric items are material names, so "diamond_sword" looks up
					// DIAMOND_SWORD; an unknown name gives null and the pick is dropped.
					Material mat = Material.getMaterial(entryData.item.toUpperCase());
					if ( mat != null ) {
						item = ItemStackBuilder.Builder(mat).build();
					}
				}
				if ( item != null ) {
					for ( EntryFunctionData functionData : entryData.functions ) {
						if ( functionData.type.equals("setcount") ) {
							int min = (int)functionData.datas[0];
							int max = (int)functionData.datas[1];
							if ( min > max ) {
								continue;
							}
							// Rounding with min 1 and max 3 gives 1 below a random 0.25, 2 up to
							// 0.75, and 3 above that, so the ends come up half as often as the
							// middle; with several setcount functions the last valid one wins.
							int amount = (int) Math.round(min + (max - min) * Math.random());
							item.setAmount(amount);
						}
					}
					items.add(item);
				}
			}
		}
		return items;
	}
	
	/**
	 * Picks an entry with chance proportional to its weight: with weights 1 and 3 the total is 4,
	 * and a random value from 0 to under 1 selects the first while 1 to under 4 selects the
	 * second. An empty list or a total weight of zero returns null.
	 */
	public static EntryData selectRandomEntry(List<EntryData> entries) {
        double totalWeight = entries.stream().mapToDouble(EntryData::getWeight).sum();
        double randomValue = Math.random() * totalWeight;

        double cumulativeWeight = 0.0;
        for (EntryData entry : entries) {
            cumulativeWeight += entry.getWeight();
            if (randomValue < cumulativeWeight) {
                return entry;
            }
        }

        return null;
    }
	
}
