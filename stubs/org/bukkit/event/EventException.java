// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event;

/**
 * Wraps what a handler threw.
 */
public class EventException extends Exception {

    private static final long serialVersionUID = 1L;

    public EventException(Throwable cause) {
        super(cause);
    }
}
