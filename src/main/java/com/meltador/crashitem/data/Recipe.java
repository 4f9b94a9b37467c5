/*
 * Serializable holder for a recipe's nine item strings plus its active, shapeless, amount and
 * unlock settings.
 */
package com.meltador.crashitem.data;

import java.io.Serializable;

public class Recipe implements Serializable, IRecipe {

	private static final long serialVersionUID = 1L;

	public String[] items = new String[9];
	public boolean active;
	public boolean shapeless;
	public int amount;
	public boolean unlocks = false;

}
