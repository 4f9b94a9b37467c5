/*
 * A pool makes rolls weighted picks from its entries; a rolls value of zero or less picks nothing.
 */
package com.meltador.crashitem.data.loottable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PoolData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int rolls;
	public List<EntryData> entries = new ArrayList<EntryData>();
	
}
