// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

/**
 * Custom values kept on an item meta or an entity, keyed by NamespacedKey.
 */
public interface PersistentDataContainer {

    /**
     * Stores the value under the key, replacing what was there.
     */
    <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value);

    /**
     * True if a value of that type's primitive type is stored under the key.
     */
    <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type);

    /**
     * The value under the key, or null if none; a value of another type throws
     * IllegalArgumentException.
     */
    <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type);

    <T, Z> Z getOrDefault(NamespacedKey key, PersistentDataType<T, Z> type, Z defaultValue);

    Set<NamespacedKey> getKeys();

    void remove(NamespacedKey key);

    boolean isEmpty();
}
