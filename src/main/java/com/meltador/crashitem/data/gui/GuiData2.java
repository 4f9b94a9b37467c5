/*
 * Current stored GUI record, adding script ids, elements and a texture flag to GuiData; fromV1
 * turns an old record into this form.
 */
package com.meltador.crashitem.data.gui;

import com.meltador.crashcore.editor.EditorFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GuiData2 extends GuiData implements Serializable {

	private static final long serialVersionUID = 1;

	public List<UUID> scripts = new ArrayList<UUID>();
	public List<GuiElement> elements = new ArrayList<GuiElement>();
	public boolean disabletexture = true;

	/**
	 * The upgrade copies id and size, attaches one new empty script that is saved and registered
	 * in Scripts, and sets disabletexture to false rather than the field default true.
	 */
	public static GuiData2 fromV1(GuiData data) {
		GuiData2 data2 = new GuiData2();
		data2.id = data.id;
		data2.size = data.size;
		UUID scriptUUID = UUID.randomUUID();
		data2.scripts.add(scriptUUID);
		data2.disabletexture = false;
		EditorFile script = new EditorFile();
		Scripts.save(scriptUUID, script);
		Scripts.scripts.put(scriptUUID, script);
		return data2;
	}
	
}
