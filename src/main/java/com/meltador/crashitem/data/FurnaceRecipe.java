/*
 * Holds a serializable smelting recipe: its input, amount, cooking time, experience, an active
 * flag, which cooking blocks it applies to, and whether it unlocks.
 */
package com.meltador.crashitem.data;

import java.io.Serializable;

public class FurnaceRecipe implements Serializable, IRecipe {
	
	private static final long serialVersionUID = 1L;
	
	public String input;
	public int amount;
	public int time;
	public float experience;
	public boolean active;
	public boolean furnace;
	public boolean blasting;
	public boolean smoker;
	public boolean campfire;
	
	public boolean unlocks = false;
	
}
