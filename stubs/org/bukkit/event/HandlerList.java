// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The handlers registered for one event class (the plug-in manager keeps one list per class).
 */
public class HandlerList {

    private static final List<HandlerList> ALL_LISTS = new ArrayList<>();

    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL_LISTS) {
            ALL_LISTS.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        handlers.add(listener);
    }

    public synchronized void unregister(Listener listener) {
        handlers.removeIf(r -> r.getListener() == listener);
    }

    public synchronized void unregister(Plugin plugin) {
        handlers.removeIf(r -> r.getPlugin() == plugin);
    }

    /**
     * A copy: handlers registered or removed meanwhile do not change it.
     */
    public synchronized RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    /**
     * Drops every handler of every event.
     */
    public static void unregisterAll() {
        synchronized (ALL_LISTS) {
            for (HandlerList list : ALL_LISTS) {
                synchronized (list) {
                    list.handlers.clear();
                }
            }
            ALL_LISTS.clear();
        }
    }

    public static void unregisterAll(Listener listener) {
        synchronized (ALL_LISTS) {
            for (HandlerList list : ALL_LISTS) {
                list.unregister(listener);
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL_LISTS) {
            for (HandlerList list : ALL_LISTS) {
                list.unregister(plugin);
            }
        }
    }

    /**
     * Every handler the plug-in registered, for any event.
     */
    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        ArrayList<RegisteredListener> list = new ArrayList<>();
        synchronized (ALL_LISTS) {
            for (HandlerList h : ALL_LISTS) {
                for (RegisteredListener r : h.getRegisteredListeners()) {
                    if (r.getPlugin() == plugin) {
                        list.add(r);
                    }
                }
            }
        }
        return list;
    }
}
