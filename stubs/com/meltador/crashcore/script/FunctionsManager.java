// Working replacement of the core library's script function registry, written from the plug-in's callers.
package com.meltador.crashcore.script;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

/**
 * Script nodes whose type names a function here call it with their resolved inputs; the Pins it returns
 * are the node's outputs.
 */
public class FunctionsManager {

    static final Map<String, Function<Pins, Pins>> functions = new ConcurrentHashMap<>();

    public static Set<Block> brokenBlocks = new HashSet<>();
    public static Set<Player> playerBreaker = new HashSet<>();

    static {
        // the built-in nodes: openinventory inputs a player and an inventory
        addFunction("openinventory", pins -> {
            ((Player) pins.values[0]).openInventory((Inventory) pins.values[1]);
            return new Pins();
        });
        // cancelevent inputs the event a listener handed on; a Cancellable one is cancelled
        addFunction("cancelevent", pins -> {
            if (pins.values[0] instanceof Cancellable)
                ((Cancellable) pins.values[0]).setCancelled(true);
            return new Pins();
        });
    }

    public static void addFunction(String name, Function<Pins, Pins> function) {
        functions.put(name, function);
    }
}
