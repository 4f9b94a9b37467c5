/*
 * One weighted choice within a pool: item is either a custom item id in digits or a material name,
 * and functions adjust the dropped stack.
 */
package com.meltador.crashitem.data.loottable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntryData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String item;	
	public float weight;
	
	public List<EntryFunctionData> functions = new ArrayList<EntryFunctionData>();

	public float getWeight() {
		return weight;
	}
	
}
