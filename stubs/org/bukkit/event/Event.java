// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event;

/**
 * Something that happened, handed to the listeners registered for its class.
 */
public abstract class Event {

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    /**
     * Allow, deny or leave to the default an action of the event.
     */
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW;
    }
}
