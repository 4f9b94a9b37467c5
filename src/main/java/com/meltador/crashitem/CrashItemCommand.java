/*
 * Handles the crashitem command and its tab completion. The command first finds an item by numeric
 * ID, or else by a case-insensitive name. It then does one of three things: gives copies to the
 * sender or to a named player, stores the held item as a Base64 "base" attribute and saves, or
 * removes that attribute. Players who give no arguments, or more than three, get a paged chest GUI
 * that lists the items sorted by ID.
 */
package com.meltador.crashitem;

import com.meltador.crashcore.storage.SerializationManager;
import com.meltador.crashcore.utilities.ItemStackBuilder;
import com.meltador.crashcore.utilities.gui.ButtonHandler;
import com.meltador.crashcore.utilities.gui.CloseHandler;
import com.meltador.crashcore.utilities.gui.SimpleGui;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.ItemManager;
import com.meltador.crashitem.data.Items;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class CrashItemCommand implements CommandExecutor, TabCompleter {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The permission is checked first, so consoles without it are refused too.
		if (sender.hasPermission("crashitems.command.crashitem")) {
			if (sender instanceof Player) {
				Player p = (Player) sender;
				// One argument gives a single item. Two give an amount or run setbase/removebase.
				// Three give an amount to a named player.
				if (args.length == 1 || args.length == 2 || args.length == 3) {
					Item item = null;
					try {
						int id = Integer.parseInt(args[0]);
						// An ID equal to Items.idCounter is rejected before any lookup.
						if (id == Items.idCounter) {
							sender.sendMessage("§cInvalid ID.");
							return true;
						}
						item = Items.getItem(id, null);
					} catch (NumberFormatException e) {
						// This name fallback runs only when args[0] is not an integer, so a name
						// made only of digits can never be matched here. The first name match in
						// the map's iteration order wins.
						for (Item i: Items.items.values()) {
							if (i.data.name.equalsIgnoreCase(args[0])) {
								item = i;
								break;
							}
						}
					}
					if (item == null) {
						sender.sendMessage("§cItem not existent.");
						return true;
					}
					if (args.length == 2 || args.length == 3) {
						switch (args[1].toLowerCase()) {
						case "setbase":
							ItemStack hand = p.getInventory().getItemInMainHand();
							if (hand.getType() != Material.AIR) {
								// The held stack becomes a map, the map is Java-serialized, and
								// the bytes are Base64-encoded, so the attribute holds a single
								// string.
								Map<String, Object> map = SerializationManager.serialize(hand);
								try (ByteArrayOutputStream bo = new ByteArrayOutputStream();
										ObjectOutputStream so = new ObjectOutputStream(bo)) {
									so.writeObject(map);
									// ObjectOutputStream buffers its block data, so it must be
									// flushed before bo.toByteArray() or the encoded bytes could
									// be incomplete.
									so.flush();
									item.data.attributes.put("base", Base64.getEncoder().encodeToString(bo.toByteArray()));
									item.save();
									sender.sendMessage("§aItem base set. §eThe type of this CrashItem will be ignored and overwritten with the item you are holding.");
								} catch (IOException e) {
									sender.sendMessage("§cError in saving the item. Contact support.");
									return true;
								}
							} else {
								sender.sendMessage("§cYou must have an item in your hand to set as a base.");
								return true;
							}
							return true;
						case "removebase":
							// Map.remove returns the old value, so a null result means there was
							// no base to remove and nothing is saved.
							if (item.data.attributes.remove("base") != null) {
								item.save();
								sender.sendMessage("§aItem base removed.");
								return true;
							} else {
								sender.sendMessage("§cThe CrashItem has no base set.");
								return true;
							}
						default:
							// If parsing fails, the amount stays 0, so "abc" and "65" both end up
							// at the invalid-amount message.
							int amount = 0;
							try {
								amount = Integer.parseInt(args[1]);
							} catch (NumberFormatException e) {}
							if (amount > 0 && amount <= 64) {
								if (args.length == 3) {
									Player target = Bukkit.getPlayer(args[2]);
									if (target != null) {
										target.getInventory().addItem(ItemManager.createItem(item, amount));
										sender.sendMessage("§aItem given to §e" + target.getName() + "§a.");
										return true;
									} else {
										sender.sendMessage("§cPlayer not found.");
										return true;
									}
								} else {
									// With no target name this branch does not return, so it
									// reaches the shared "Item given." message below.
									p.getInventory().addItem(ItemManager.createItem(item, amount));
								}
							} else {
								sender.sendMessage("§cInvalid amount.");
								return true;
							}
						}
					} else {
						p.getInventory().addItem(ItemManager.createItem(item));
					}
					sender.sendMessage("§aItem given.");
				} else {
					// Any other argument count opens the GUI at the first page.
					openList(p, 0);
				}
			} else if (args.length == 3) {
				Item item = null;
				try {
					int id = Integer.parseInt(args[0]);
					if (id == Items.idCounter) {
						sender.sendMessage("§cInvalid ID.");
						return true;
					}
					item = Items.getItem(id, null);
				} catch (NumberFormatException e) {
					for (Item i: Items.items.values()) {
						if (i.data.name.equalsIgnoreCase(args[0])) {
							item = i;
							break;
						}
					}
				}
				if (item == null) {
					sender.sendMessage("§cItem not existent.");
					return true;
				}
				 
				int amount = 0;
				try {
					amount = Integer.parseInt(args[1]);
				} catch (NumberFormatException e) {}
				if (amount > 0 && amount <= 64) {
					Player target = Bukkit.getPlayer(args[2]);
					if (target != null) {
						target.getInventory().addItem(ItemManager.createItem(item, amount));
						sender.sendMessage("§aItem given to §e" + target.getName() + "§a.");
						return true;
					} else {
						sender.sendMessage("§cPlayer not found.");
						return true;
					}
				} else {
					sender.sendMessage("§cInvalid amount.");
				}
			} else {
				sender.sendMessage("§cYou must be a Player.");
			}
		} else {
			sender.sendMessage("§cYou don't have permission.");
		}
		// The method always returns true, so Bukkit never prints the command's usage text.
		return true;
	}
	
	/**
	 * Builds a 54-slot GUI. Slots 0 to 44 hold up to 45 items, and slots 45 and 53 of the bottom
	 * row hold the navigation arrows.
	 */
	public void openList(Player p, int page) {
		List<Item> list = new ArrayList<>(Items.items.values());
		list.sort((o1, o2) -> Integer.compare(o1.data.id, o2.data.id));
		// The last page index is rounded down. For 100 items, 99/45 = 2, giving three pages. With
		// no items, -1/45 truncates to 0, so the title still reads 1/1.
		int maxPage = (list.size()-1) / 45;
		SimpleGui gui = new SimpleGui(54, "§4CrashItems§r | Page: " + (page+1) + "/" + (maxPage+1));
		// Panes fill every slot first, so the buttons added later replace them and empty slots
		// stay grey.
		gui.fill(ItemStackBuilder.Builder(Material.GRAY_STAINED_GLASS_PANE).setDisplayName(" ").build());
		// Page 1 of 100 items shows indices 45 to 89, which i%45 maps to slots 0 to 44.
		for (int i = 45*page ; i < Math.min(45*(page+1), list.size()) ; i++) {
			Item item = list.get(i);
			// Each click adds one more copy of the item with its default amount.
			gui.addButton(i%45, ItemManager.createItemButton(item), new ButtonHandler() {
				@Override
				public void onClick(InventoryClickEvent e) {
					p.getInventory().addItem(ItemManager.createItem(item));
				}
			});
		}
		// Each arrow rebuilds and reopens a fresh GUI for the adjacent page rather than changing
		// this one.
		if (page > 0) {
			gui.addButton(45, ItemStackBuilder.Builder(Material.ARROW).setDisplayName("§6Previous Page").build(), new ButtonHandler() {
				@Override
				public void onClick(InventoryClickEvent e) {
					openList(p, page-1);
				}
			});
		}
		if (page < maxPage) {
			gui.addButton(53, ItemStackBuilder.Builder(Material.ARROW).setDisplayName("§6Next Page").build(), new ButtonHandler() {
				@Override
				public void onClick(InventoryClickEvent e) {
					openList(p, page+1);
				}
			});
		}
		gui.setCloseHandler(new CloseHandler() {
			@Override
			public void onClose(InventoryCloseEvent e) {
				gui.close();
			}
		});
		p.openInventory(gui.getInventory());
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		List<String> names = new ArrayList<>();
		if (args.length == 1) {
			for (Item i: Items.items.values()) {
				if (i.data.name.toLowerCase().contains(args[0].toLowerCase())) {
					names.add(i.data.name);
				}
			}
		} else if (args.length == 2) {
			names.add("1");
			names.add("64");
			names.add("setbase");
			names.add("removebase");
		} else if (args.length == 3) {
			// Returning null lets Bukkit suggest online player names for the target argument.
			return null;
		}
		return names;
	}
	
}
