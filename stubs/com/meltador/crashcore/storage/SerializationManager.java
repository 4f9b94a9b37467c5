// Working replacement of the core library's item serialization, written from the plug-in's callers:
// an ItemStack to a Java-serializable HashMap (meta included) and back, handing on to ItemStack.serialize()
// and ItemStack.deserialize(Map).
package com.meltador.crashcore.storage;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class SerializationManager {

    /**
     * A HashMap, because callers write it with an ObjectOutputStream and cast what they read back to HashMap.
     */
    public static Map<String, Object> serialize(ItemStack item) {
        return new HashMap<>(item.serialize());
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        return ItemStack.deserialize(map);
    }
}
