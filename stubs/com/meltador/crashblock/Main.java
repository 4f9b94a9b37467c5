// Working replacement of the one member of the maker's block add-on that the plug-in names, written from the
// plug-in's callers. The add-on itself is not installed; the plug-in only writes this key into item data.
package com.meltador.crashblock;

import org.bukkit.NamespacedKey;

public class Main {

    public static NamespacedKey ITEM_KEY = new NamespacedKey("crashblock", "item");
}
