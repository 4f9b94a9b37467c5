// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event.block;

/**
 * What a player did in a PlayerInteractEvent.
 */
public enum Action {
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_BLOCK,
    LEFT_CLICK_AIR,
    RIGHT_CLICK_AIR,
    PHYSICAL;
}
