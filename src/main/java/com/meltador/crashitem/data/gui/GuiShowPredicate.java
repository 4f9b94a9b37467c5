/*
 * Serializable rule for when a GUI element shows; GuiView.isShown reads type as perm, pagedata or
 * script and interprets input to match.
 */
package com.meltador.crashitem.data.gui;

import java.io.Serializable;

public class GuiShowPredicate implements Serializable {

	private static final long serialVersionUID = 1;
	
	public String type;
	public String input;
	
	public GuiShowPredicate(String type, String input) {
		this.type = type;
		this.input = input;
	}
	
}
