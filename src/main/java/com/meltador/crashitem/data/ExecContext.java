/*
 * Declares an empty class with no fields or methods.
 */
package com.meltador.crashitem.data;

public class ExecContext {
	
}
