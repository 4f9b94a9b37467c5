// Working replacement of the core library's menu button handler, written from the plug-in's callers.
package com.meltador.crashcore.utilities.gui;

import org.bukkit.event.inventory.InventoryClickEvent;

public interface ButtonHandler {

    void onClick(InventoryClickEvent e);
}
