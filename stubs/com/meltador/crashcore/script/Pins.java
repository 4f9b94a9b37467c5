// Working replacement of the core library's script pin values, written from the plug-in's callers.
package com.meltador.crashcore.script;

/**
 * The input values handed to a script function, or the output values it gives back.
 */
public class Pins {

    public Object[] values;

    public Pins(Object... values) {
        this.values = values;
    }
}
