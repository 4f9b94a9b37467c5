/*
 * Older stored GUI record holding only id and size; Guis.load upgrades it through GuiData2.fromV1.
 */
package com.meltador.crashitem.data.gui;

import java.io.Serializable;

public class GuiData implements Serializable {

	private static final long serialVersionUID = 1;
	
	public int id;
	public int size;
	
}
