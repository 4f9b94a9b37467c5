/*
 * Bukkit listener that routes inventory events for open GUI views to each GUI's script. The static
 * views map links a live Inventory to its GuiView; events for other inventories are ignored.
 * Clicks, opens and closes run the entry points cig_clickslotaction, cig_openaction and
 * cig_closeaction, and a click on a button's slot also runs cig_clickbuttonaction for that button.
 */
package com.meltador.crashitem.data.gui;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

public class GuiListener implements Listener {

	public static HashMap<Inventory, GuiView> views = new HashMap<>();

	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		Inventory inv = e.getInventory();
		GuiView view = views.get(inv);
		if (view != null) {
			Player p = (Player) e.getWhoClicked();
			UUID script = view.gui.data.scripts.get(0);
			// Slots in the player's own inventory are offset by 100 so they cannot collide with
			// GUI slots: slot 5 there is passed as the double 105.0.
			Scripts.getCompiledScript(script).run("cig_clickslotaction",
					new Object[] { p, e, e.getCurrentItem(),
							(double) (e.getSlot() + (e.getClickedInventory() == p.getInventory() ? 100 : 0)),
							e.getCursor(), e.getClick().toString(), inv, view.data });
			Integer slot = e.getSlot() + (e.getClickedInventory() == p.getInventory() ? 100 : 0);
			// Buttons are matched on the same offset slot; each hit runs only the nodes whose
			// input equals the button's "id" data, with its "data" value appended to the
			// arguments.
			for (GuiElement button : view.buttons) {
				if (button.slots.contains(slot))
					Scripts.getCompiledScript(script)
							.runWithInput("cig_clickbuttonaction", button.datas.get("id"), new Object[] { p, e,
									e.getCurrentItem(),
									(double) (e.getSlot() + (e.getClickedInventory() == p.getInventory() ? 100 : 0)),
									e.getCursor(), e.getClick().toString(), inv, view.data, button.datas.get("data") });
			}
		}
	}

	@EventHandler
	public void onInvOpen(InventoryOpenEvent e) {
		Inventory inv = e.getInventory();
		GuiView view = views.get(inv);
		if (view != null) {
			Player p = (Player) e.getPlayer();
			UUID script = view.gui.data.scripts.get(0);
			Scripts.getCompiledScript(script).run("cig_openaction", new Object[] { p, e, inv, view.data });
		}

	}

	@EventHandler
	public void onInvClose(InventoryCloseEvent e) {
		Inventory inv = e.getInventory();
		GuiView view = views.get(inv);
		if (view != null) {
			Player p = (Player) e.getPlayer();
			UUID script = view.gui.data.scripts.get(0);
			Scripts.getCompiledScript(script).run("cig_closeaction", new Object[] { p, inv, view.data });
			// The mapping is dropped only when the viewer count is 1; with more viewers it stays
			// so their later events still reach the script.
			if (inv.getViewers().size() == 1)
				views.remove(inv);
		}
	}

}
