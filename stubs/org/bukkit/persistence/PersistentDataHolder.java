// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.persistence;

/**
 * Something that carries a PersistentDataContainer (item metas, entities).
 */
public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
