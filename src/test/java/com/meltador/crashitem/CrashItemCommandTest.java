/*
 * Drives the crashitem command from the console and from joined players, using Panel to send panel
 * requests, read their replies and run text commands whose printed output is compared. item()
 * creates an item with properties over the panel and clear() empties every static registry the
 * plug-in fills; ItemInWorldTest reuses both. The tests cover the paged list GUI and the lifetime
 * of its listener, every reply of the give, setbase and removebase forms, tab completion, and the
 * name, lore, enchantments, attributes, flags, colours and persistent keys on the stacks the
 * plug-in builds.
 */
package com.meltador.crashitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meltador.crashcore.model.ModelEditor;
import com.meltador.crashcore.utilities.gui.SimpleGui;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.Items;
import com.meltador.crashitem.data.emote.Emotes;
import com.meltador.crashitem.data.gui.Guis;
import com.meltador.crashitem.data.vanilla.VanillaItems;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The crashitem command, its list GUI and the stacks ItemManager makes, from the console. */
public class CrashItemCommandTest {

    /**
     * A random editor identity sent as "uuid" with the panel calls here and in ItemInWorldTest.
     */
    static final String USER = UUID.randomUUID().toString();

    @TempDir
    Path folder;

    /** Creates item ID over the panel, sets its properties and returns its script UUID. */
    static String item(Panel panel, int id, String... props) throws InterruptedException {
        panel.request("iteminformation", Panel.json("id", "" + id, "uuid", USER));
        // The reply's editlink is the new item's script UUID, which the method returns.
        String script = panel.reply("iteminformation").get("editlink").getAsString();
        JsonArray list = new JsonArray();
        // The properties message answers with one iteminformation reply, plus one more for each
        // type change and for enabling helmet behaviour: "type:leather_helmet",
        // "helmetbehavior:true", "customarmor:42" wait for 3. All of them are read before the
        // method returns.
        int replies = 1;
        for (String p : props) {
            list.add(p);
            replies += p.startsWith("type:") || p.equals("helmetbehavior:true") ? 1 : 0;
        }
        // The properties travel as a JSON object with the item key and the list, serialised to a
        // string inside the outer message's data field.
        JsonObject data = Panel.json("key", "" + id);
        data.add("data", list);
        panel.info("itemdataproperties", Panel.json("data", data.toString(), "uuid", USER));
        for (int i = 0; i < replies; i++)
            panel.reply("iteminformation");
        return script;
    }

    /** Tests of one class share a JVM: the plug-in's static registries start empty for each. */
    @BeforeEach
    public void reset() {
        clear();
    }

    /**
     * ItemInWorldTest calls this too; the model tables belong to crashcore's ModelEditor, which
     * the model placement test fills.
     */
    static void clear() {
        Items.items.clear();
        Items.idCounter = 0;
        Emotes.emotes.clear();
        Emotes.idCounter = 0;
        VanillaItems.items.clear();
        Guis.guis.clear();
        Guis.idCounter = 0;
        ItemListener.players.clear();
        ModelEditor.models.clear();
        ModelEditor.entities.clear();
    }

    /**
     * getRegisteredListeners holds one entry per handled event, so a GUI that handles several
     * events would be counted more than once without distinct(). Only listeners registered under
     * crashcore's plug-in that are SimpleGui instances are counted.
     */
    static long guiListeners() {
        return HandlerList.getRegisteredListeners(com.meltador.crashcore.Main.INSTANCE).stream()
                .map(l -> l.getListener()).filter(l -> l instanceof SimpleGui).distinct().count();
    }

    @Test
    public void listShowsButtonsPagesGivesOnClickAndDropsItsHandlerOnClose() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            // Item 0 is the only one with a name, display name and lore; the others are bare Items
            // put straight into the map and listed as diamond swords.
            item(panel, 0, "name:Sword", "displayname:&aSword", "lore:&7sharp");
            // 46 items make two pages of 45.
            for (int id = 1; id < 46; id++)
                Items.items.put(id, new Item(id, UUID.randomUUID()));
            // Set to match the 46 entries put in by hand.
            Items.idCounter = 46;
            // "op" makes this player an operator; the non-op player in the next test gets the
            // permission error instead.
            panel.run("join Steve op");

            panel.run("as Steve crashitem");
            // The printed inventory is a title line followed by one line per filled slot.
            String page1 = panel.run("open Steve");
            assertTrue(page1.contains("title: §4CrashItems§r | Page: 1/2"), page1);
            // The button: the item's look with ID and name lines before its lore, no persistent data.
            assertTrue(page1.contains("0: DIAMOND_SWORD x1 name=\"§r§aSword\" lore=[\"§8ID: 0\", \"§8Name: Sword\", \"§7sharp\"] modeldata=100\n"), page1);
            // Slots 0 to 44 hold items 0 to 44, so the last button on page 1 is ID 44 and ID 45
            // moves to page 2.
            assertTrue(page1.contains("44: DIAMOND_SWORD x1 name=\"§r\" lore=[\"§8ID: 44\""), page1);
            // The next-page arrow takes the last slot, 53; page 1 has no previous-page arrow in
            // slot 45.
            assertTrue(page1.contains("53: ARROW x1 name=\"§6Next Page\""), page1);
            assertFalse(page1.contains("45: ARROW"), page1);

            panel.run("click Steve 0");
            // The given stack keeps the item's own name and lore but not the ID and Name lines the
            // list adds.
            assertTrue(panel.run("inv Steve").contains("0: DIAMOND_SWORD x1 name=\"§r§aSword\" lore=[\"§7sharp\"]"));

            panel.run("click Steve 53");
            String page2 = panel.run("open Steve");
            assertTrue(page2.contains("title: §4CrashItems§r | Page: 2/2"), page2);
            // Page 2 starts with ID 45 in slot 0; slot 1, with no item left to show, holds a gray
            // pane.
            assertTrue(page2.contains("0: DIAMOND_SWORD x1 name=\"§r\" lore=[\"§8ID: 45\""), page2);
            assertTrue(page2.contains("1: GRAY_STAINED_GLASS_PANE"), page2);
            assertTrue(page2.contains("45: ARROW x1 name=\"§6Previous Page\""), page2);
            assertFalse(page2.contains("53: ARROW"), page2);
            // After the page switch exactly one GUI listener is registered, so the first page's
            // handler is not left behind.
            assertEquals(1, guiListeners());

            panel.run("click Steve 45");
            assertTrue(panel.run("open Steve").contains("Page: 1/2"));
            panel.run("close Steve");
            // Closing the GUI unregisters its handler.
            assertEquals(0, guiListeners());
        }
    }

    @Test
    public void givesSetsAndRemovesBaseAndAnswersEachError() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            // Item "Gem" is an emerald; it is given below by ID 0 or by this name in any letter
            // case.
            item(panel, 0, "name:Gem", "type:emerald");
            panel.run("join Steve op");
            panel.run("join Alex");

            // From the console a target player must be named, and the reply names the receiver.
            assertEquals("§aItem given to §eAlex§a.\n", panel.run("crashitem 0 5 Alex"));
            assertTrue(panel.run("inv Alex").startsWith("0: EMERALD x5"));
            assertEquals("[to Steve] §aItem given.\n", panel.run("as Steve crashitem gem"));
            assertEquals("[to Steve] §aItem given.\n", panel.run("as Steve crashitem GEM 64"));
            assertEquals("[to Steve] §aItem given to §eAlex§a.\n", panel.run("as Steve crashitem 0 1 Alex"));
            // The op player got 1 and then 64: 65 emeralds fill slot 0 to 64 and leave 1 in slot
            // 1. The other player got 5 and then 1, making 6.
            assertTrue(panel.run("inv Steve").startsWith("0: EMERALD x64"));
            assertTrue(panel.run("inv Alex").startsWith("0: EMERALD x6"));

            // Amounts outside 1..64 give nothing.
            assertEquals("[to Steve] §cInvalid amount.\n", panel.run("as Steve crashitem 0 65"));
            assertEquals("[to Steve] §cInvalid amount.\n", panel.run("as Steve crashitem 0 0"));
            assertEquals("§cInvalid amount.\n", panel.run("crashitem 0 x Alex"));
            String inv = panel.run("inv Steve");
            // The three rejected amounts gave nothing, so the op player still has 64 in slot 0, 1
            // in slot 1 and nothing in slot 2.
            assertTrue(inv.startsWith("0: EMERALD x64 ") && inv.contains("\n1: EMERALD x1 ") && !inv.contains("\n2: "), inv);
            assertEquals("[to Steve] §cInvalid ID.\n", panel.run("as Steve crashitem 1"));
            assertEquals("[to Steve] §cItem not existent.\n", panel.run("as Steve crashitem 7"));
            assertEquals("[to Steve] §cItem not existent.\n", panel.run("as Steve crashitem nothing"));
            assertEquals("[to Steve] §cPlayer not found.\n", panel.run("as Steve crashitem 0 1 Nobody"));
            assertEquals("§cPlayer not found.\n", panel.run("crashitem 0 1 Nobody"));
            // The console gets this when it names no player to give to.
            assertEquals("§cYou must be a Player.\n", panel.run("crashitem 0 1"));
            assertEquals("[to Alex] §cYou don't have permission.\n", panel.run("as Alex crashitem 0"));
            assertEquals("[to Steve] §cThe CrashItem has no base set.\n", panel.run("as Steve crashitem 0 removebase"));
            // Selecting empty slot 5 leaves the hand empty for the setbase check.
            panel.run("held Steve 5");
            assertEquals("[to Steve] §cYou must have an item in your hand to set as a base.\n", panel.run("as Steve crashitem 0 setbase"));

            // A base replaces the type and keeps its own meta; the item's name and keys go on top.
            ItemStack base = new ItemStack(Material.GOLDEN_APPLE, 3);
            var meta = base.getItemMeta();
            meta.setLore(List.of("from base"));
            base.setItemMeta(meta);
            Bukkit.getPlayer("Steve").getInventory().setItem(5, base);
            assertTrue(panel.run("as Steve crashitem 0 setbase").startsWith("[to Steve] §aItem base set."));
            // The other player's slot 0 holds emeralds, so the 2 apples go to slot 1. The stack
            // takes the base's type and lore but the given amount, not the base's 3, and the
            // item's empty name on top shows as "§r".
            panel.run("crashitem 0 2 Alex");
            assertTrue(panel.run("inv Alex").contains("1: GOLDEN_APPLE x2 name=\"§r\" lore=[\"from base\"]"));
            assertEquals("[to Steve] §aItem base removed.\n", panel.run("as Steve crashitem 0 removebase"));
            panel.run("crashitem 0 1 Alex");
            // Without the base the item is an emerald again and stacks onto the 6 already there,
            // making 7.
            assertTrue(panel.run("inv Alex").contains("0: EMERALD x7"));

            // Tab: item names holding the text, then amounts and sub-commands, then the server's player names
            assertEquals("Gem\n", panel.run("tab Steve crashitem E"));
            // No item name contains "x", so nothing is offered.
            assertEquals("(no completions)\n", panel.run("tab Steve crashitem x"));
            assertEquals("1\n64\nsetbase\nremovebase\n", panel.run("tab Steve crashitem Gem "));
            assertEquals("Steve\nAlex\n", panel.run("tab Steve crashitem Gem 1 "));
        }
    }

    @Test
    public void createdStackCarriesEveryPropertyOfTheItem() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            // Emotes 0 and 1 are created first, so :emote0: and :emote1: in the display name and
            // lore turn into their characters.
            for (int id = 0; id < 2; id++) {
                panel.request("emoteinformation", Panel.json("id", "" + id, "uuid", USER));
                panel.reply("emoteinformation");
            }
            // The lore splits at the newline. Of the enchantments only sharpness=7 is usable and
            // of the attributes only the numeric attack damage, so bogus=2, unbreaking=x and
            // genericarmor:notanumber leave nothing on the stack.
            String script = item(panel, 0, "name:Blade", "displayname:&aBlade :emote0::emote1:", "lore:&7one\n:emote0:",
                    "unbreakable:true", "hideenchants:true", "hideattributes:true", "hidedye:true",
                    "enchantments:sharpness=7\nbogus=2\nminecraft:unbreaking=x",
                    "genericattackdamage:5", "genericarmor:notanumber", "digspeed:1.5",
                    "placecustommodel:chair", "placecustommodellikeablock:true", "placecustomblock:3");
            // Three iteminformation replies are awaited here, one for the type and one for helmet
            // behaviour on top of the usual one.
            item(panel, 1, "type:leather_helmet", "helmetbehavior:true", "customarmor:42");
            item(panel, 2, "type:player_head", "customskull:http://textures.minecraft.net/texture/abc");
            panel.run("join Steve");
            panel.run("crashitem 0 1 Steve");
            panel.run("crashitem 1 1 Steve");
            panel.run("crashitem 2 1 Steve");
            String inv = panel.run("inv Steve");
            // e is the character emote 0 turns into; emote 1's character follows it in the
            // expected name.
            String e = "\uF4EA";
            // The expected keys tie each property to the stack: the script to crashitems:script,
            // the ID to crashcore:crashitems, placecustomblock 3 to crashblock:item, digspeed to
            // crashcore:crashdigspeed, and the model name to crashcore:placecustommodel with a
            // leading #.
            assertTrue(inv.contains("0: DIAMOND_SWORD x1 name=\"§r§aBlade " + e + "\uF4EB\" lore=[\"§7one\", \"" + e + "\"]"
                    + " enchants={sharpness=7} attributes={generic.attack_damage +5.0 (generic.attack_damage)}"
                    + " flags=[HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_DYE] unbreakable modeldata=100"
                    + " data={crashitems:script=" + script + ", crashcore:crashitems=0, crashblock:item=3,"
                    + " crashcore:crashdigspeed=1.5, crashcore:placecustommodel=#chair}\n"), inv);
            // Custom armour 42 shows as leather colour 1042, hex 000412, and item IDs 1 and 2 give
            // model data 101 and 102.
            assertTrue(inv.contains("1: LEATHER_HELMET x1 name=\"§r\" modeldata=101 colour=1042 (#000412)"), inv);
            assertTrue(inv.contains("crashcore:helmetbehavior=LEATHER_HELMET"), inv);
            assertTrue(inv.contains("2: PLAYER_HEAD x1 name=\"§r\" modeldata=102 skull=http://textures.minecraft.net/texture/abc"), inv);
        }
    }
}
