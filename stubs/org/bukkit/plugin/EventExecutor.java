// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

/**
 * Hands an event to one listener's handler.
 */
public interface EventExecutor {

    void execute(Listener listener, Event event) throws EventException;
}
