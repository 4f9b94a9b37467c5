// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

/**
 * A "namespace:key" identifier. Both parts are checked as the real API checks them: namespace
 * [a-z0-9._-], key [a-z0-9/._-], together under 256 characters; anything else throws
 * IllegalArgumentException.
 */
public final class NamespacedKey {

    public static final String MINECRAFT = "minecraft";

    private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    /**
     * Plain namespace and key, taken as given (no lowercasing).
     */
    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !isValidNamespace(namespace)) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !isValidKey(key)) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        this.namespace = namespace;
        this.key = key;
        checkLength();
    }

    /**
     * The plug-in's name, lowercased, is the namespace; the key is lowercased too.
     */
    public NamespacedKey(Plugin plugin, String key) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null");
        }
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
        if (!isValidNamespace(this.namespace)) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + this.namespace);
        }
        if (!isValidKey(this.key)) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + this.key);
        }
        checkLength();
    }

    private void checkLength() {
        String string = toString();
        if (string.length() >= 256) {
            throw new IllegalArgumentException("NamespacedKey must be less than 256 characters: " + string);
        }
    }

    private static boolean isValidNamespace(String namespace) {
        return !namespace.isEmpty() && VALID_NAMESPACE.matcher(namespace).matches();
    }

    private static boolean isValidKey(String key) {
        return !key.isEmpty() && VALID_KEY.matcher(key).matches();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + namespace.hashCode();
        hash = 47 * hash + key.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NamespacedKey)) {
            return false;
        }
        NamespacedKey other = (NamespacedKey) obj;
        return namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }

    /**
     * A key in the minecraft namespace.
     */
    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /**
     * Parses "key", ":key" (both minecraft) or "namespace:key"; a malformed string gives null,
     * an empty or null string throws IllegalArgumentException.
     */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException("Input string must not be empty or null");
        }
        String[] components = string.split(":", 3);
        if (components.length > 2) {
            return null;
        }
        String key = (components.length == 2) ? components[1] : "";
        if (components.length == 1) {
            String value = components[0];
            if (value.isEmpty() || !isValidKey(value)) {
                return null;
            }
            return minecraft(value);
        } else if (!isValidKey(key)) {
            return null;
        }
        String namespace = components[0];
        if (namespace.isEmpty()) {
            return minecraft(key);
        }
        if (!isValidNamespace(namespace)) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }
}
