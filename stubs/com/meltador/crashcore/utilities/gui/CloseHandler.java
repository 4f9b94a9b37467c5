// Working replacement of the core library's menu close handler, written from the plug-in's callers.
package com.meltador.crashcore.utilities.gui;

import org.bukkit.event.inventory.InventoryCloseEvent;

public interface CloseHandler {

    void onClose(InventoryCloseEvent e);
}
