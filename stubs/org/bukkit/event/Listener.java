// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event;

/**
 * A class whose {@link EventHandler} methods handle events.
 */
public interface Listener {
}
