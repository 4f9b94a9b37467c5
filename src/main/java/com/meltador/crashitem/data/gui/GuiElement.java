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
		// Default predicate type "data" matches no case in GuiView.isShown, so such an element
		// stays hidden.
		predicate = new GuiShowPredicate("data", "*");
	}

}
