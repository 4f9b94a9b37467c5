/*
 * Registers the item plugin's script functions with FunctionsManager. Each one is a lambda that
 * reads its arguments from pins.values by position and wraps its results in a new Pins. Numeric
 * arguments arrive as Double and are cast to int, so callers must pass numbers in those slots. The
 * functions build custom items, open GUI inventories tied to a GuiView and the GUI's first script,
 * return emote glyphs, store custom durability and armor colours in item meta, fill inventories
 * from loot tables, and set anvil results. load must run before any script calls these names, and
 * customdurability writes its lore through setLoreLine.
 */
package com.meltador.crashitem.data;

import com.meltador.crashcore.script.FunctionsManager;
import com.meltador.crashcore.script.Pins;
import com.meltador.crashcore.storage.SerializationManager;
import com.meltador.crashcore.utilities.ColorUtils;
import com.meltador.crashitem.Main;
import com.meltador.crashitem.data.emote.Emote;
import com.meltador.crashitem.data.emote.Emotes;
import com.meltador.crashitem.data.gui.Gui;
import com.meltador.crashitem.data.gui.GuiListener;
import com.meltador.crashitem.data.gui.GuiView;
import com.meltador.crashitem.data.gui.Guis;
import com.meltador.crashitem.data.loottable.LootTable;
import com.meltador.crashitem.data.loottable.LootTables;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ScriptFunctions {

    /**
     * Key under which customdurability stores its settings. This class only reads it, so it has to
     * hold a key before that function runs.
     */
    public static NamespacedKey CUSTOMDURABILITY;

    /**
     * Registers every function by name. The lambdas run later, when a script calls them, not
     * during this method.
     */
    public static void load() {

        FunctionsManager.addFunction("newcrashitem", pins -> {

            int id = ((Double) pins.values[0]).intValue();
            int amount = ((Double) pins.values[1]).intValue();

            // If no item matches the id, the fallback below is a single stone, and the requested
            // amount is not applied to it.
            Item item = Items.getItem(id, null);

            if (item != null) {
                ItemStack itemstack = ItemManager.createItem(item);
                itemstack.setAmount(amount);
                return new Pins(itemstack);
            } else {
                return new Pins(new ItemStack(Material.STONE));
            }
        });

        // Returns the integer id from the item's persistent data as a double. It returns -1.0 when
        // the item has no meta or no integer under CRASHITEMS_KEY.
        FunctionsManager.addFunction("getcrashitemid", pins -> {
            ItemStack item = (ItemStack) pins.values[0];

            if (!item.hasItemMeta())
                return new Pins(-1.0);
            ItemMeta meta = item.getItemMeta();
            if (!meta.getPersistentDataContainer().has(Main.CRASHITEMS_KEY, PersistentDataType.INTEGER))
                return new Pins(-1.0);
            int id = meta.getPersistentDataContainer().get(Main.CRASHITEMS_KEY, PersistentDataType.INTEGER);


            return new Pins((double) id);
        });


        FunctionsManager.addFunction("custominventory", pins -> {
            String title = (String) pins.values[0];
            int id = ((Double) pins.values[1]).intValue();
            // An unknown gui id skips the view and script setup and returns a plain 9-slot
            // inventory that has only the coloured title.
            Gui gui = Guis.guis.get(id);
            if (gui != null) {
                StringBuilder b = new StringBuilder();
                // font glyphs that draw the gui texture behind the title
                if (!gui.data.disabletexture) {
                    b.append("\u00A7f\uF100");
                    // The glyph's code point moves up by one for each gui id, so every GUI gets
                    // its own character.
                    b.append(Character.toString(61698 + gui.data.id));
                    b.append("\uF101\u00A78");
                }
                b.append(ColorUtils.color(title));
                // The inventory size comes from the GUI data, so it has to be a size Bukkit
                // accepts for a chest inventory.
                Inventory inv = Bukkit.createInventory(null, gui.data.size, b.toString());
                // Only the first script in the GUI's list drives the create action. An empty list
                // throws IndexOutOfBoundsException here.
                UUID script = gui.data.scripts.get(0);
                GuiView view = new GuiView();
                view.gui = gui;
                view.data = "";
                view.inv = inv;
                // The view is mapped under its inventory before init and before the create action
                // runs, so the inventory the script receives already has a registered view.
                GuiListener.views.put(inv, view);
                view.init();
                com.meltador.crashitem.data.gui.Scripts.getCompiledScript(script).run("cig_createaction", inv, "");
                return new Pins(inv);
            } else {
                return new Pins(Bukkit.createInventory(null, 9, ColorUtils.color(title)));
            }
        });

        // Same as custominventory, except the caller's data string is stored on the view and
        // passed to the create action in place of an empty string.
        FunctionsManager.addFunction("custominventorydata", pins -> {
            String title = (String) pins.values[0];
            int id = ((Double) pins.values[1]).intValue();
            String data = (String) pins.values[2];
            Gui gui = Guis.guis.get(id);
            if (gui != null) {
                StringBuilder b = new StringBuilder();
                if (!gui.data.disabletexture) {
                    b.append("\u00A7f\uF100");
                    b.append(Character.toString(61698 + gui.data.id));
                    b.append("\uF101\u00A78");
                }
                b.append(ColorUtils.color(title));
                Inventory inv = Bukkit.createInventory(null, gui.data.size, b.toString());
                UUID script = gui.data.scripts.get(0);
                GuiView view = new GuiView();
                view.gui = gui;
                view.data = data;
                view.inv = inv;
                GuiListener.views.put(inv, view);
                view.init();
                com.meltador.crashitem.data.gui.Scripts.getCompiledScript(script).run("cig_createaction", inv, data);
                return new Pins(inv);
            } else {
                return new Pins(Bukkit.createInventory(null, 9, ColorUtils.color(title)));
            }
        });


        FunctionsManager.addFunction("emotecharacter", pins -> {
            int id = ((Double) pins.values[0]).intValue();
            Emote emote = Emotes.emotes.get(id);
            if (emote != null) {
                // Returns a one-character string offset by the emote's data id. An unknown id
                // returns an empty string.
                return new Pins(Character.toString(62698 + emote.data.id));
            } else {
                return new Pins("");

            }

        });
        // Saves the settings as one percent-joined string, for example "100%25%2%Dur
        // %current%/%max%". It scales the vanilla damage bar to match and renders the lore line
        // with both placeholders filled in. Items whose meta is not Damageable come back
        // unchanged.
        FunctionsManager.addFunction("customdurability", pins -> {
            ItemStack item = (ItemStack) pins.values[0];
            int max = ((Double) pins.values[1]).intValue();
            int current = ((Double) pins.values[2]).intValue();
            int lorePos = ((Double) pins.values[3]).intValue();
            String loreFormat = (String) pins.values[4];

            ItemMeta meta = item.getItemMeta();

            if (meta instanceof Damageable) {
                Damageable dam = (Damageable) meta;
                PersistentDataContainer container = dam.getPersistentDataContainer();
                container.set(ScriptFunctions.CUSTOMDURABILITY, PersistentDataType.STRING,
                              max + "%" + current + "%" + lorePos + "%" + loreFormat);
                int maxDurability = item.getType().getMaxDurability();
                // scale the custom durability onto the vanilla durability bar
                dam.setDamage((int) (((double) (max - current) / max) * maxDurability));

                setLoreLine(dam, lorePos, loreFormat.replace("%current%", "" + current).replace("%max%", "" + max));
                // setItemMeta has to run last, because the meta edits above apply only to a copy
                // until it is written back.
                item.setItemMeta(dam);
            }

            return new Pins(item);
        });

        // Changes the item in place and returns an empty Pins. The id becomes an RGB value offset
        // by 1000, so id 5 gives 1005. Color.fromRGB rejects values outside 0 to 0xFFFFFF.
        FunctionsManager.addFunction("setcustomarmor", pins -> {
            ItemStack item = (ItemStack) pins.values[0];
            int id = ((Double) pins.values[1]).intValue();
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof LeatherArmorMeta) {
                LeatherArmorMeta armor = (LeatherArmorMeta) meta;
                armor.setColor(Color.fromRGB(id + 1000));
                item.setItemMeta(armor);
            }
            return new Pins();
        });

        // The id is tried as a UUID first. When it does not parse, the first loot table whose name
        // matches case-insensitively is used, in the map's iteration order.
        FunctionsManager.addFunction("giveloottable", pins -> {

            String id = (String) pins.values[0];
            Inventory inv = (Inventory) pins.values[1];
            List<String> list = new ArrayList<>();
            LootTable lootTable = null;
            try {
                lootTable = LootTables.getLootTable(UUID.fromString(id));
            } catch (IllegalArgumentException ex) {
                for (LootTable t : LootTables.lootTables.values()) {
                    if (t.data.name.equalsIgnoreCase(id)) {
                        lootTable = t;
                        break;
                    }
                }
            }


            if (lootTable != null) {
                // addItem returns only the stacks that did not fit. Each of those is serialized to
                // a map, written with Java serialization and Base64-encoded. The returned list is
                // empty when everything fit or no table was found.
                for (ItemStack item : inv.addItem(lootTable.getItems().toArray(new ItemStack[0])).values()) {
                    Map<String, Object> map = SerializationManager.serialize(item);
                    try {
                        try (ByteArrayOutputStream bo = new ByteArrayOutputStream();
                             ObjectOutputStream so = new ObjectOutputStream(bo)) {
                            so.writeObject(map);
                            so.flush();
                            list.add(Base64.getEncoder().encodeToString(bo.toByteArray()));
                        }
                    } catch (IOException e) {
                    }
                }
            }
            return new Pins(list);
        });

        // Sets the result at once but changes the repair cost on the next server tick through the
        // scheduler. The last step resends the inventory to every viewing player.
        FunctionsManager.addFunction("setanvilresult", pins -> {
            Event bukkitEvent = (Event) pins.values[0];
            ItemStack item = (ItemStack) pins.values[1];
            Double cost = (Double) pins.values[2];
            Boolean tooExpensive = (Boolean) pins.values[3];


            // Non-anvil events are ignored, and the script gets back an empty Pins.
            if (!(bukkitEvent instanceof PrepareAnvilEvent))
                return new Pins();
            PrepareAnvilEvent event = (PrepareAnvilEvent) bukkitEvent;
            event.setResult(item);
            Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {


                AnvilInventory anvil = event.getInventory();
                anvil.setRepairCost(cost.intValue());

                if (tooExpensive) {
                    // To force the too-expensive state, the maximum is pushed below the cost. For
                    // a cost of 40 and a maximum of 40, the maximum becomes 39. Otherwise the
                    // maximum is raised above the cost, to 41.
                    if (anvil.getMaximumRepairCost() >= anvil.getRepairCost())
                        anvil.setMaximumRepairCost(anvil.getRepairCost() - 1);
                } else {
                    if (anvil.getMaximumRepairCost() <= anvil.getRepairCost())
                        anvil.setMaximumRepairCost(anvil.getRepairCost() + 1);
                }
                anvil.getViewers().forEach(v -> {
                    if (v instanceof Player) {
                        ((Player) v).updateInventory();
                    }
                });
            });

            return new Pins();

        });
    }

    public static void setLoreLine(ItemMeta meta, int line, String text) {
        text = ColorUtils.color(text);
        if (!meta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (int i = 0; i < line; i++)
                lore.add("");
            lore.add(text);
            meta.setLore(lore);
        } else if (meta.getLore().size() <= line) {

            // getLore returns a list that is edited here and must be passed back through setLore
            // to take effect.
            List<String> lore = meta.getLore();
            for (int i = lore.size(); i < line; i++)
                lore.add("");
            lore.add(text);
            meta.setLore(lore);
        } else {
            List<String> lore = meta.getLore();
            lore.set(line, text);
            meta.setLore(lore);
        }
    }
}
