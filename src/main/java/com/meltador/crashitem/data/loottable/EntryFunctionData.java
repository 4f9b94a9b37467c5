/*
 * A modifier on an entry; for type setcount, datas holds Integer min then max.
 */
package com.meltador.crashitem.data.loottable;

import java.io.Serializable;

public class EntryFunctionData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String type;	
	public Object[] datas;
	
}
