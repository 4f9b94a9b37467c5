// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

/**
 * Effects an entity can show (only the one the plug-in plays).
 */
public enum EntityEffect {
    BREAK_EQUIPMENT_MAIN_HAND;
}
