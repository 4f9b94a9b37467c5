/*
 * Builds the contents of one open GUI inventory from its Gui's elements and decides which elements
 * apply. init must be called after inv, gui and data are set: it places item elements into their
 * slots and gathers shown buttons, which GuiListener later matches against clicks. isShown
 * evaluates each element's predicate against the view's data string.
 */
package com.meltador.crashitem.data.gui;

import com.meltador.crashcore.utilities.ColorUtils;
import com.meltador.crashcore.utilities.ItemStackBuilder;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.ItemManager;
import com.meltador.crashitem.data.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("deprecation")
public class GuiView {
	public Inventory inv;
	public Gui gui;
	/**
	 * Page data for this view; perm predicates read it as a player UUID and pagedata predicates
	 * match it as text.
	 */
	public String data;
	public List<GuiElement> buttons = new ArrayList<>();

	public void init() {
		for (GuiElement el : gui.data.elements) {
			if (!isShown(el))
				continue;
			switch (el.type) {
			case "vanillaitem":
				// An IllegalArgumentException, including a NumberFormatException from amount or
				// id, skips just this element.
				try {
					ItemStack item = ItemStackBuilder
							.Builder(Material.getMaterial(el.datas.get("itemtype").replace(" ", "_").toUpperCase()))
							.setAmount(Integer.parseInt(el.datas.get("amount")))
							.setDisplayName(ColorUtils.color(el.datas.get("name"))).build();
					for (int slot : el.slots) {
						// Slots past the inventory size, such as the 100+ numbers used for the
						// player inventory, are skipped.
						if (slot < inv.getSize())
							inv.setItem(slot, item);
					}
				} catch (IllegalArgumentException e) {}
				break;
			case "customitem":
				try {
					Item item = Items.getItem(Integer.parseInt(el.datas.get("id")), null);
					if (item != null) {
						ItemStack stack = ItemManager.createItem(item, Integer.parseInt(el.datas.get("amount")));
						for (int slot : el.slots) {
							if (slot < inv.getSize())
								inv.setItem(slot, stack);
						}
					}
				} catch (IllegalArgumentException e) {}
				break;
			case "button":
				// Buttons place nothing here; they are only remembered for click matching.
				buttons.add(el);
				break;
			}
		}
	}

	public boolean isShown(GuiElement el) {
		switch (el.predicate.type) {
			case "perm":
				Player p;
				try {
					// data must parse as the UUID of an online player; otherwise the element is
					// hidden.
					p = Bukkit.getPlayer(UUID.fromString(data));
				} catch (IllegalArgumentException e) {
					return false;
				}
				if (p == null)
					return false;
				return p.hasPermission(el.predicate.input);
			case "pagedata":
				// The input is a pattern where * matches anything: "shop*" matches "shop2" and "*"
				// matches any data; other regex characters keep their regex meaning.
				return data.matches(el.predicate.input.replace("*", ".*"));
			case "script":
				// A fresh Cancellable lets the script's cig_showevent nodes for this input hide
				// the element by cancelling it; with no matching node it stays shown.
				Cancellable ev = new Cancellable() {
					@Override
					public void setCancelled(boolean cancel) { this.cancel = cancel; }
					@Override
					public boolean isCancelled() { return cancel; }
					boolean cancel = false;
				};
				UUID script = gui.data.scripts.get(0);
				Scripts.getCompiledScript(script).runWithInput("cig_showevent", el.predicate.input, new Object[] { inv, data, ev });
				return !ev.isCancelled();
		}
		// Unknown predicate types hide the element.
		return false;
	}
}
