/*
 * Keeps every loaded item in a static map keyed by id, along with a persisted counter that gives
 * the next id to allocate. load must run first: it reads or creates iddata.dat, then loads each
 * file in the items folder and converts old ItemData records to ItemData2.
 */
package com.meltador.crashitem.data;

import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class Items {

	public static Integer idCounter = 0;
	public static HashMap<Integer, Item> items = new HashMap<>();

	public static void load() {
		File folder = new File(Main.INSTANCE.getDataFolder(),"items");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File idDataFile = new File(Main.INSTANCE.getDataFolder(),"iddata.dat");
		if (idDataFile.exists()) {
			try {
				idCounter = (Integer) SLAPI.load(idDataFile);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				SLAPI.save(idCounter, idDataFile);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// ItemData2 files are saved again after loading; ItemData files are converted but not
		// saved here.
		for (File file : folder.listFiles()) {
			try {
				Object obj = SLAPI.load(file);
				if (obj instanceof ItemData) {
					ItemData data = (ItemData) obj;
					items.put(data.id, new Item(ItemData2.fromV1(data)));
				} else if (obj instanceof ItemData2) {
					ItemData2 data = (ItemData2) obj;
					Item item = new Item(data);
					items.put(data.id, item);
					item.save();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveIDCounter() {
		try {
			SLAPI.save(idCounter, new File(Main.INSTANCE.getDataFolder(),"iddata.dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Item getItem(int id, UUID uuid) {
		if (uuid != null) {
			// A new item is created only when the request is for the next unused id, and only if
			// an upgrade is present or fewer than 16 items exist; otherwise this returns null.
			if (id == idCounter) {
				if (com.meltador.crashcore.Main.upgrade != null || items.size() < 16) {
					idCounter++;
					saveIDCounter();
					Item item = new Item(id, uuid);
					item.save();
					items.put(id, item);
					return item;
				} else {
					return null;
				}
			} else {
				return items.get(id);
			}
		} else {
			return items.get(id);
		}
	}
}
