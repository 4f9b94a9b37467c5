// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

import java.util.Set;

/**
 * A named set of keyed values (material tags such as minecraft:planks).
 */
public interface Tag<T extends Keyed> extends Keyed {

    boolean isTagged(T item);

    Set<T> getValues();
}
