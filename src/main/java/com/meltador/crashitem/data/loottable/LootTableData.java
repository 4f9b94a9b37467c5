/*
 * Serializable form of a loot table: its id, its display name, and its pools, which getItems rolls
 * in list order.
 */
package com.meltador.crashitem.data.loottable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LootTableData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public UUID id;
	public String name;
	public List<PoolData> pools = new ArrayList<PoolData>();
	
}
