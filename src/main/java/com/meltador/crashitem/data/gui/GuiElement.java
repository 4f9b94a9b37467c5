/*
 * One placed piece of a GUI: its type string, target slots, free-form string data and a show
 * predicate, all set non-null by the constructor so callers can fill them directly.
 */
package com.meltador.crashitem.data.gui;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class GuiElement implements Serializable {

	private static final long serialVersionUID = 1;
	
	public String type;
	public HashSet<Integer> slots;
	public HashMap<String, String> datas;
	public GuiShowPredicate predicate;
	
	public GuiElement() {
		slots = new HashSet<>();
		datas = new HashMap<>();
		// Default predicate: "pagedata" "*", shown on every page.
		predicate = new GuiShowPredicate("pagedata", "*");
	}

}
