/*
 * Wraps one GuiData2 record: stores it as guis/<id>.dat, ties it to its script files through
 * Scripts, and converts its element list to and from a flat JSON form. A new Gui gets size 54 and
 * one freshly created script, and GuiListener and GuiView run the first UUID in data.scripts as
 * the GUI's script.
 */
package com.meltador.crashitem.data.gui;

import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public class Gui {

	public GuiData2 data;

	public Gui(int id) {
		data = new GuiData2();
		data.id = id;
		data.size = 54;
		// The empty script is both saved and put in Scripts.scripts, so it exists on disk and in
		// memory as soon as the Gui does.
		UUID scriptUUID = UUID.randomUUID();
		data.scripts.add(scriptUUID);
		EditorFile2 script = new EditorFile2();
		Scripts.save(scriptUUID, script);
		Scripts.scripts.put(scriptUUID, script);
	}

	public Gui(GuiData2 data) {
		this.data = data;
	}

	public void save() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "guis");
		if (!folder.exists())
			folder.mkdirs();
		try {
			SLAPI.save(data, new File(folder, data.id + ".dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void remove() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "guis");
		try {
			new File(folder, data.id + ".dat").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removing a GUI also removes every script it lists, through Scripts.remove.
		for (UUID uuid : data.scripts) {
			Scripts.remove(uuid);
		}
	}

	/**
	 * Each element becomes one flat object: type, each datas entry as its own property, show_type
	 * and show_data from the predicate, and slot as an array; e.g. a button with datas {id=3} in
	 * slots 0 and 1 gives
	 * {"type":"button","id":"3","show_type":"pagedata","show_data":"*","slot":[0,1]}.
	 */
	public JsonArray getJsonElements() {
		JsonArray array = new JsonArray();
		for (GuiElement el : data.elements) {
			JsonObject obj = new JsonObject();
			obj.addProperty("type", el.type);
			for (Map.Entry<String, String> entry : el.datas.entrySet())
				obj.addProperty(entry.getKey(), entry.getValue());
			obj.addProperty("show_type", el.predicate.type);
			obj.addProperty("show_data", el.predicate.input);
			JsonArray slots = new JsonArray();
			for (int slot : el.slots)
				slots.add(slot);
			obj.add("slot", slots);
			array.add(obj);
		}
		return array;
	}

	/**
	 * Replaces the whole element list. The four reserved keys fill type, slots and predicate and
	 * every other key goes back into datas, so the example above round-trips; absent keys keep
	 * GuiElement's defaults.
	 */
	public void setJsonElements(JsonArray array) {
		data.elements = new ArrayList<>();
		for (int i = 0; i < array.size(); i++) {
			JsonObject obj = array.get(i).getAsJsonObject();
			GuiElement el = new GuiElement();
			for (String s : obj.keySet()) {
				switch (s) {
				case "type":
					el.type = obj.get(s).getAsString();
					break;
				case "slot":
					el.slots = new HashSet<>();
					for (JsonElement s1 : obj.get(s).getAsJsonArray())
						el.slots.add(s1.getAsInt());
					break;
				case "show_type":
					el.predicate.type = obj.get(s).getAsString();
					break;
				case "show_data":
					el.predicate.input = obj.get(s).getAsString();
					break;
				default:
					// Other keys are read with getAsString, so their values must be JSON
					// primitives.
					el.datas.put(s, obj.get(s).getAsString());
					break;
				}
			}
			data.elements.add(el);
		}
	}

}
