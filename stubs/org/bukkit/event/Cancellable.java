// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event;

/**
 * An event whose action listeners can stop.
 */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
