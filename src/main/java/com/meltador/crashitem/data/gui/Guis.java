/*
 * Keeps the registry of GUIs by id and the next free id, backed by iddatagui.dat and the guis
 * folder, the same way Emotes does for emotes. load restores both and upgrades GuiData files to
 * GuiData2, and getGui looks up or creates a GUI.
 */
package com.meltador.crashitem.data.gui;

import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Guis {

	public static Integer idCounter = 0;
	public static HashMap<Integer, Gui> guis = new HashMap<>();

	public static void load() {
		File idDataFile = new File(Main.INSTANCE.getDataFolder(), "iddatagui.dat");
		if (idDataFile.exists()) {
			try {
				idCounter = (Integer) SLAPI.load(idDataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				SLAPI.save(idCounter, idDataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File folder = new File(Main.INSTANCE.getDataFolder(), "guis");
		if (!folder.exists())
			folder.mkdirs();
		List<Gui> toSave = new ArrayList<>();
		for (File file : folder.listFiles()) {
			try {
				Object obj = SLAPI.load(file);
				// GuiData2 is tested first because it extends GuiData, so the GuiData branch
				// catches only old records.
				if (obj instanceof GuiData2) {
					GuiData2 data = (GuiData2) obj;
					guis.put(data.id, new Gui(data));
				} else if (obj instanceof GuiData) {
					GuiData2 data = GuiData2.fromV1((GuiData) obj);
					Gui gui = new Gui(data);
					guis.put(data.id, gui);
					toSave.add(gui);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Upgraded GUIs are written back after the loop, so their files hold the new form from
		// then on.
		for (Gui gui : toSave)
			gui.save();
	}

	public static void saveIDCounter() {
		try {
			SLAPI.save(idCounter, new File(Main.INSTANCE.getDataFolder(), "iddatagui.dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Gui getGui(int id) {
		// Only the exact next id creates a GUI, capped at six while
		// com.meltador.crashcore.Main.upgrade is null; e.g. with idCounter 2, getGui(2) creates
		// GUI 2 and sets the counter to 3, while getGui(1) only looks up 1.
		if (id != idCounter)
			return guis.get(id);
		else {
			if (com.meltador.crashcore.Main.upgrade == null && guis.size() >= 6)
				return null;
			idCounter++;
			saveIDCounter();
			Gui gui = new Gui(id);
			gui.save();
			guis.put(id, gui);
			return gui;
		}
	}

}
