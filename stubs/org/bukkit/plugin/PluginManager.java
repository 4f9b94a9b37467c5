// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Loads, enables and disables the plug-ins; registers their listeners and hands events to them.
 */
public class PluginManager {

    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<Class<? extends Event>, HandlerList> handlerLists = new LinkedHashMap<>();
    private final JavaPluginLoader loader = new JavaPluginLoader();
    private long registrations;

    /**
     * Makes the plug-in of that description (its main class from the class path) with that data
     * folder, and keeps it. onLoad is not called here.
     */
    public Plugin loadPlugin(PluginDescriptionFile description, File dataFolder) throws InvalidPluginException {
        Plugin plugin = loader.loadPlugin(description, dataFolder);
        plugins.add(plugin);
        return plugin;
    }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Calls onEnable (if not enabled); what it throws is logged.
     */
    public void enablePlugin(Plugin plugin) {
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
        }
    }

    /**
     * Calls onDisable (if enabled; what it throws is logged), then cancels the plug-in's tasks
     * and drops its listeners.
     */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    /**
     * Registers every method of the listener annotated {@link EventHandler} that takes one event.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) {
            methods.add(m);
        }
        for (Method m : listener.getClass().getDeclaredMethods()) {
            methods.add(m);
        }
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString()
                        + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            RegisteredListener registered = new RegisteredListener(listener, executor, eh.priority(), plugin, eh.ignoreCancelled());
            synchronized (this) {
                registered.order = registrations++;
                handlerLists.computeIfAbsent(eventClass, c -> new HandlerList()).register(registered);
            }
        }
    }

    /**
     * Runs the handlers of the event's class and its superclasses by priority (LOWEST first), in
     * registration order within a priority; handlers that ignore cancelled events are skipped once
     * it is cancelled. A handler that throws is logged and the rest still run.
     */
    public void callEvent(Event event) {
        List<RegisteredListener> listeners = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Class<? extends Event>, HandlerList> e : handlerLists.entrySet()) {
                if (e.getKey().isInstance(event)) {
                    for (RegisteredListener r : e.getValue().getRegisteredListeners()) {
                        listeners.add(r);
                    }
                }
            }
        }
        listeners.sort(Comparator.comparingInt((RegisteredListener r) -> r.getPriority().getSlot())
                .thenComparingLong(r -> r.order));
        for (RegisteredListener registration : listeners) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable t) {
                Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }
}
