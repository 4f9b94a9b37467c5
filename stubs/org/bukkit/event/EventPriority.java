// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event;

/**
 * Order of the handlers of one event: LOWEST first, MONITOR last.
 */
public enum EventPriority {
    LOWEST(0),
    LOW(1),
    NORMAL(2),
    HIGH(3),
    HIGHEST(4),
    MONITOR(5);

    private final int slot;

    EventPriority(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }
}
