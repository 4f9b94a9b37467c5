// Working replacement of the core library's simple menu, written from the plug-in's callers.
package com.meltador.crashcore.utilities.gui;

import com.meltador.crashcore.Main;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * An inventory whose clicks are all cancelled while it is the open one; a click on a button's slot is
 * handed to that button's handler, and its closing to the close handler. Listens from creation until
 * close().
 */
public class SimpleGui implements Listener {

    private final Inventory inventory;
    private final Map<Integer, ButtonHandler> buttons = new HashMap<>();
    private CloseHandler closeHandler;

    public SimpleGui(int size, String title) {
        this.inventory = Bukkit.createInventory(null, size, title);
        Bukkit.getPluginManager().registerEvents(this, Main.INSTANCE);
    }

    public void fill(ItemStack item) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, item.clone());
        }
    }

    public void addButton(int slot, ItemStack item, ButtonHandler handler) {
        inventory.setItem(slot, item);
        buttons.put(slot, handler);
    }

    public void setCloseHandler(CloseHandler handler) {
        this.closeHandler = handler;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void close() {
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (e.getInventory() != inventory)
            return;
        e.setCancelled(true);
        if (e.getClickedInventory() != inventory)
            return;
        ButtonHandler handler = buttons.get(e.getSlot());
        if (handler != null)
            handler.onClick(e);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getInventory() == inventory && closeHandler != null)
            closeHandler.onClose(e);
    }
}
