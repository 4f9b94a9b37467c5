// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * The stand-in server's PersistentDataContainer (for item metas and entities): a map from key
 * to the stored primitive value (String, Integer, Double).
 */
public class StandInDataContainer implements PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        if (key == null) {
            throw new IllegalArgumentException("The NamespacedKey key cannot be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("The provided type cannot be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("The provided value cannot be null");
        }
        // Unlike Bukkit, which stores what type.toPrimitive(value, context) returns, this stub
        // only casts the value to the primitive class, so a type whose complex class differs from
        // its primitive class fails here with a ClassCastException.
        values.put(key, type.getPrimitiveType().cast(value));
    }

    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        if (key == null) {
            throw new IllegalArgumentException("The NamespacedKey key cannot be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("The provided type cannot be null");
        }
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        if (key == null) {
            throw new IllegalArgumentException("The NamespacedKey key cannot be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("The provided type cannot be null");
        }
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        // Bukkit converts the stored value with type.fromPrimitive(value, context); this stub
        // skips that step and only casts it to the complex class.
        return type.getComplexType().cast(value);
    }

    @Override
    public <T, Z> Z getOrDefault(NamespacedKey key, PersistentDataType<T, Z> type, Z defaultValue) {
        Z z = get(key, type);
        return z != null ? z : defaultValue;
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public void remove(NamespacedKey key) {
        if (key == null) {
            throw new IllegalArgumentException("The NamespacedKey key cannot be null");
        }
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * The stored values, read-only, in insertion order (for copying, serializing and printing).
     */
    public Map<NamespacedKey, Object> getRaw() {
        return Collections.unmodifiableMap(values);
    }

    /**
     * Stores an already primitive value as is (used when copying or deserializing).
     */
    public void putRaw(NamespacedKey key, Object value) {
        values.put(key, value);
    }

    public StandInDataContainer copy() {
        StandInDataContainer copy = new StandInDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInDataContainer && values.equals(((StandInDataContainer) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
