// Working replacement of the core library's colour codes, written from the plug-in's callers.
package com.meltador.crashcore.utilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ColorUtils {

    private static final String CODES = "0123456789abcdefklmnorx";
    private static final List<IColorUtils> translators = new CopyOnWriteArrayList<>();

    /**
     * Turns every {@code &x} colour or format code (x one of 0-9, a-f, k-o, r, x, any case) into
     * {@code §x} with x in lower case, then applies each added translator in the order they were added.
     */
    public static String color(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '\u00A7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        String result = new String(chars);
        for (IColorUtils translator : translators) {
            result = translator.translate(result);
        }
        return result;
    }

    public static void add(IColorUtils translator) {
        translators.add(translator);
    }
}
