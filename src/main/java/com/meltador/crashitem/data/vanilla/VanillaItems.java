/*
 * Static registry of one VanillaItem per material. load reads every file in the vanillaitems
 * folder, converts v1 data and saves it again, and registers each item; getItem returns an
 * existing entry or creates and saves a new one.
 */
package com.meltador.crashitem.data.vanilla;

import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Material;

public class VanillaItems {
	public static HashMap<Material, VanillaItem> items = new HashMap<>();

	public static void load() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "vanillaitems");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// A file that fails to load or convert is printed and skipped, and the loop goes on to the
		// next file.
		for (File file : folder.listFiles()) {
			try {
				Object loadedData = SLAPI.load(file);

				// Legacy: Old VanillaItemData (v1)
				if (loadedData instanceof VanillaItemData) {
					VanillaItemData oldData = (VanillaItemData) loadedData;

					VanillaItemData2 data2 = VanillaItemData2.fromV1(oldData);
					// Building the item queues its recipe load; the save below writes the
					// converted data to the material's .dat file.
					VanillaItem convertedItem = new VanillaItem(data2);

					// Save converted data
					convertedItem.save();

					items.put(data2.type, convertedItem);
				}
				// Newer: VanillaItemData2 (v2)
				else if (loadedData instanceof VanillaItemData2) {
					VanillaItemData2 data2 = (VanillaItemData2) loadedData;
					items.put(data2.type, new VanillaItem(data2));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null uuid or type, or a material already present, only returns the map lookup, which may
	 * be null. Otherwise a new item is created, saved and registered. When
	 * com.meltador.crashcore.Main.upgrade is null and eight or more items already exist, it
	 * returns null instead.
	 */
	public static VanillaItem getItem(Material type, UUID uuid) {
		if (uuid == null || type == null || items.containsKey(type)) {
			return items.get(type);
		}
		if (com.meltador.crashcore.Main.upgrade == null && items.size() >= 8) {
			return null;
		}
		VanillaItem item = new VanillaItem(type, uuid);
		item.save();
		items.put(type, item);
		return item;
	}
}
