/*
 * Serializable stonecutter recipe data: input string, active flag and output amount.
 */
package com.meltador.crashitem.data;

import java.io.Serializable;

public class StonecutterRecipe implements Serializable, IRecipe {
    private static final long serialVersionUID = 1L;

    public String input;
    public boolean active;
    public int amount;

}
