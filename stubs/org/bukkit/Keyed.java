// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

/**
 * Something identified by a namespaced key (materials, attributes, enchantments, recipes).
 */
public interface Keyed {

    NamespacedKey getKey();
}
