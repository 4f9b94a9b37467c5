// Working replacement of the core library's text translator interface, written from the plug-in's callers.
package com.meltador.crashcore.utilities;

public interface IColorUtils {

    String translate(String text);
}
