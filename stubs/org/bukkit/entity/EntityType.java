// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.entity;

/**
 * The kinds of entity the stand-in world holds.
 */
public enum EntityType {
    PLAYER,
    DROPPED_ITEM,
    ARMOR_STAND;
}
