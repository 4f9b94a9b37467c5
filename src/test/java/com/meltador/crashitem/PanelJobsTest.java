/*
 * Tests each packet job of the plug-in through a new Panel and temporary folder per test: a
 * request or info goes out, the reply is read by name, and the result is checked in the reply, in
 * files under plugins/CrashItems, in console output or in the static registries. Because those
 * registries and id counters are static and the server runs in this JVM, stop empties them after
 * each test. ask pairs a request with its same-named reply, props wraps property entries, and
 * recipe sends a recipe and reads the list back after a tick. Where a job must stay silent,
 * noReply checks that nothing came back.
 */
package com.meltador.crashitem;

import static com.meltador.crashitem.Panel.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meltador.crashitem.data.Items;
import com.meltador.crashitem.data.Scripts;
import com.meltador.crashitem.data.emote.Emotes;
import com.meltador.crashitem.data.gui.GuiListener;
import com.meltador.crashitem.data.gui.Guis;
import com.meltador.crashitem.data.loottable.LootTables;
import com.meltador.crashitem.data.vanilla.VanillaItems;

import java.io.File;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every packet job of the panel over the real connection: the lists, items, properties, recipes, vanilla items, GUIs, emotes, loot tables, editors and free limits. */
public class PanelJobsTest {

    /**
     * One random user id for every packet that needs a uuid; a malformed uuid gets no reply.
     */
    static final String U = UUID.randomUUID().toString();
    /**
     * Texture path prefix used once an item has its own image; the 1 matches the serverid that
     * Panel writes.
     */
    static final String IMG = "/serverdata/1/resourcepack/assets/crashplugin/textures/item/";

    @TempDir
    Path dir;
    Panel p;

    @BeforeEach
    void start() throws Exception {
        p = new Panel(dir.toFile());
    }

    /** A new server in this JVM starts from the folder alone, as a new process would. */
    @AfterEach
    void stop() throws Exception {
        p.close();
        // The registries and id counters are static, so they are emptied here for the next test to
        // start at id 0 with nothing loaded.
        Items.items.clear();
        Items.idCounter = 0;
        Scripts.scripts.clear();
        Scripts.compiledScripts.clear();
        VanillaItems.items.clear();
        Guis.guis.clear();
        Guis.idCounter = 0;
        com.meltador.crashitem.data.gui.Scripts.scripts.clear();
        com.meltador.crashitem.data.gui.Scripts.compiledScripts.clear();
        Emotes.emotes.clear();
        Emotes.idCounter = 0;
        LootTables.lootTables.clear();
        ItemListener.players.clear();
        GuiListener.views.clear();
    }

    JsonObject ask(String name, Object... pairs) throws Exception {
        // Replies are matched by name in arrival order; a reply under another name fails the test.
        p.request(name, json(pairs));
        return p.reply(name);
    }

    File file(String path) {
        // Files the plug-in writes under this test's folder.
        return new File(dir.toFile(), "plugins/CrashItems/" + path);
    }

    JsonObject item(Object id) throws Exception {
        // Asking for the next free id creates the item; asking for an existing id reads it.
        return ask("iteminformation", "id", id, "uuid", U);
    }

    /** itemdataproperties info: the entries go as a JSON document inside a string. */
    void props(int id, String... entries) {
        // Entries are "key:value" strings and the document travels as text in the data field, so
        // props(1, "name:Iron Sword") sends {"key":"1","data":["name:Iron Sword"]} as a string. No
        // reply is read here; callers read the iteminformation updates it causes.
        JsonArray data = new JsonArray();
        for (String e : entries)
            data.add(e);
        JsonObject doc = json("key", "" + id);
        doc.add("data", data);
        p.info("itemdataproperties", json("uuid", U, "data", doc.toString()));
    }

    static JsonObject crafting(String recipeId, boolean shapeless, int amount, String... grid) {
        JsonObject r = json("type", "crafting", "id", recipeId, "active", true, "shapeless", shapeless, "amount", "" + amount, "unlocks", false);
        // Slots beyond the given grid are sent empty: a grid of four fills item1 to item4 and
        // leaves item5 to item9 as "".
        for (int i = 0; i < 9; i++)
            r.addProperty("item" + (i + 1), i < grid.length ? grid[i] : "");
        return r;
    }

    /** Sends a recipe info packet, then lists the recipes (the reply also says the info was handled) after a tick. */
    JsonArray recipe(String name, String id, JsonObject r) throws Exception {
        p.info(name, json("id", id, "uuid", U, "data", r.toString()));
        p.request(name, json("data", id));
        // The first listing is discarded; only the one read after the tick is returned.
        p.reply(name);
        p.server.tick(1);
        p.request(name, json("data", id));
        return p.reply(name).getAsJsonArray("data");
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array)
            if (e.getAsJsonObject().get(key).getAsString().equals(value))
                return e.getAsJsonObject();
        throw new AssertionError(value + " not in " + array);
    }

    static String names(JsonObject list) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : list.getAsJsonArray("elements"))
            b.append(e.getAsJsonObject().get("name").getAsString()).append(' ');
        // Names are joined by single spaces; an empty list gives "".
        return b.toString().trim();
    }

    @Test
    public void listsGiveEverythingOrTheNamesContainingTheText() throws Exception {
        item(0);
        item(1);
        // Renames item 1; the update reply it causes is read next, and the name comes back with
        // its space as an underscore.
        props(1, "name:Iron Sword");
        p.reply("iteminformation");
        ask("guiinformation", "id", 0);
        ask("guiinformation", "id", 1);
        ask("vanillaiteminformation", "id", "stick", "uuid", U);
        ask("vanillaiteminformation", "id", "IRON_INGOT", "uuid", U);
        ask("emoteinformation", "id", 0, "uuid", U);
        ask("emoteinformation", "id", 1, "uuid", U);
        // Each round takes the next loot table link from the list, and asking for its information
        // creates that table, so two tables exist afterwards.
        for (int i = 0; i < 2; i++) {
            String link = ask("customloottableslist", "sessionid", 1, "text", "").get("createlink").getAsString();
            ask("loottableinformation", "id", link.substring(link.lastIndexOf('/') + 1));
        }

        JsonObject items = ask("customitemslist", "sessionid", 7, "text", "");
        assertEquals(7, items.get("sessionid").getAsInt());
        // With items 0 and 1 made, the create link points at the next id, 2.
        assertTrue(items.get("createlink").getAsString().endsWith("/serverdata/1/iteminformation/2"));
        // Lists come newest first here: item 1 before item 0, and the same for GUIs and emotes.
        assertEquals("Iron_Sword New_Item", names(items));
        assertEquals("/images/invsee/items/diamond_sword.png", find(items.getAsJsonArray("elements"), "id", "0").get("image").getAsString());
        // Matching ignores case: "iRON" finds Iron_Sword, "n.1" finds Gui N.1 and "TE1" finds
        // emote1.
        assertEquals("Iron_Sword", names(ask("customitemslist", "sessionid", 1, "text", "iRON")));

        assertEquals("Gui N.1 Gui N.0", names(ask("customguislist", "sessionid", 1, "text", "")));
        assertEquals("Gui N.1", names(ask("customguislist", "sessionid", 1, "text", "n.1")));
        // "stick" and "IRON_INGOT" count as two vanilla items, both kept under upper-case keys.
        assertEquals(2, ask("customvanillaitemslist", "sessionid", 1, "text", "").getAsJsonArray("elements").size());
        JsonObject vanilla = ask("customvanillaitemslist", "sessionid", 1, "text", "ingot");
        assertEquals("IRON_INGOT", names(vanilla));
        assertEquals("/images/invsee/items/iron_ingot.png", vanilla.getAsJsonArray("elements").get(0).getAsJsonObject().get("image").getAsString());
        assertEquals("emote1 emote0", names(ask("customemoteslist", "sessionid", 1, "text", "")));
        assertEquals("emote1", names(ask("customemoteslist", "sessionid", 1, "text", "TE1")));
        assertEquals(2, ask("customloottableslist", "sessionid", 1, "text", "").getAsJsonArray("elements").size());
        // A text that matches nothing gives an empty element list.
        assertEquals("", names(ask("customloottableslist", "sessionid", 1, "text", "zzz")));
    }

    @Test
    public void itemInformationCreatesAtTheNextIdAndReadsOnlyKnownIds() throws Exception {
        JsonObject created = item(0);
        assertEquals("update", created.get("type").getAsString());
        assertEquals("New_Item", created.get("name").getAsString());
        String script = created.get("editlink").getAsString();
        assertTrue(file("scripts/" + script).isFile());
        // The reported size is the item file plus its script file.
        assertEquals(file("items/0.dat").length() + file("scripts/" + script).length(), created.get("filesize").getAsLong());
        assertEquals("/images/invsee/items/diamond_sword.png", created.get("image").getAsString());

        // A second request for id 0 reads the item instead of making another, so the script link
        // and the count stay the same.
        assertEquals(script, item(0).get("editlink").getAsString());
        assertEquals(1, Items.items.size());
        // Id 5 skips past the next id 1, "abc" is not a number and the uuid is malformed; none of
        // them gets a reply or creates an item.
        p.request("iteminformation", json("id", 5, "uuid", U));
        p.request("iteminformation", json("id", "abc", "uuid", U));
        p.request("iteminformation", json("id", 1, "uuid", "not-a-uuid"));
        p.noReply();
        assertEquals(1, Items.items.size());
    }

    @Test
    public void itemImageRemoveTextureAndDelete() throws Exception {
        String script = item(0).get("editlink").getAsString();
        // Each model kind maps to the base sent with setimage: custom to the item's own model,
        // tool to handheld, flat to generated.
        String[][] cases = { { "custom", "crashplugin:item/0/model" }, { "tool", "minecraft:item/handheld" }, { "flat", "minecraft:item/generated" } };
        for (String[] c : cases) {
            // An image info brings two replies: setimage with the token echoed, then an update.
            p.info("iteminformation", json("type", "image", "id", "0", "uuid", U, "model", c[0], "token", "t"));
            JsonObject set = p.reply("iteminformation");
            assertEquals("setimage", set.get("type").getAsString());
            assertEquals(c[1], set.get("base").getAsString());
            assertEquals("t", set.get("token").getAsString());
            JsonObject update = p.reply("iteminformation");
            // With a custom model the update keeps the diamond sword model type; the other kinds
            // send the texture path instead.
            if (c[0].equals("custom"))
                assertEquals("minecraft:diamond_sword", update.get("modeltype").getAsString());
            else
                assertEquals(IMG + "0.png", update.get("image").getAsString());
        }
        assertEquals(IMG + "0.png", find(ask("customitemslist", "sessionid", 1, "text", "").getAsJsonArray("elements"), "id", "0").get("image").getAsString());

        // Removing the texture brings back the default image of the item's type.
        p.info("iteminformation", json("type", "removetexture", "id", "0", "uuid", U, "token", "r"));
        assertEquals("removetexture", p.reply("iteminformation").get("type").getAsString());
        assertEquals("/images/invsee/items/diamond_sword.png", p.reply("iteminformation").get("image").getAsString());

        // The delete reply carries the token and the item type; a second delete and a request for
        // the deleted id get no reply, and both files are gone.
        p.info("iteminformation", json("type", "delete", "id", "0", "token", "d"));
        JsonObject deleted = p.reply("iteminformation");
        assertEquals("delete", deleted.get("type").getAsString());
        assertEquals("d", deleted.get("token").getAsString());
        assertEquals("diamond_sword", deleted.get("itemtype").getAsString());
        p.info("iteminformation", json("type", "delete", "id", "0", "token", "d"));
        p.request("iteminformation", json("id", 0, "uuid", U));
        p.noReply();
        assertFalse(file("items/0.dat").exists());
        assertFalse(file("scripts/" + script).exists());
    }

    @Test
    public void itemDataPropertiesListFieldsAndApplyEntries() throws Exception {
        item(0);
        p.request("itemdataproperties", json("data", "0"));
        JsonObject fields = p.reply("itemdataproperties");
        // The field list answers under the key sent, with one entry per property.
        assertEquals("0", fields.get("key").getAsString());
        JsonArray data = fields.getAsJsonArray("data");
        assertEquals("New_Item", find(data, "key", "name").get("value").getAsString());
        assertEquals(4, find(data, "key", "type").get("type").getAsInt());
        assertEquals("false", find(data, "key", "helmetbehavior").get("value").getAsString());

        // Only the first colon splits an entry, so "lore:first:line\n&7second" gives the two lore
        // lines "first:line" and "second", as the inventory check below shows.
        props(0, "name:Iron Sword", "displayname:&bBlade", "lore:first:line\n&7second", "type:iron_sword", "hideenchants:true",
                "enchantments:sharpness=7", "genericattackdamage:7", "crashtags:sharp");
        // Changing the type sends an update and then a changetype naming the old and new types.
        JsonObject update = p.reply("iteminformation");
        assertEquals("update", update.get("type").getAsString());
        assertEquals("Iron_Sword", update.get("name").getAsString());
        assertEquals(file("items/0.dat").length() + file("scripts/" + update.get("editlink").getAsString()).length(), update.get("filesize").getAsLong());
        JsonObject change = p.reply("iteminformation");
        assertEquals("changetype", change.get("type").getAsString());
        assertEquals("diamond_sword", change.get("olditemtype").getAsString());
        assertEquals("iron_sword", change.get("itemtype").getAsString());
        p.run("join Steve");
        p.run("crashitem 0 1 Steve");
        String inv = p.run("inv Steve");
        for (String part : new String[] { "IRON_SWORD x1", "Blade", "first:line", "second", "sharpness=7", "HIDE_ENCHANTS", "attack_damage" })
            assertTrue(inv.contains(part), part + " in " + inv);

        // helmet behaviour forces a helmet without "changetype" and flips the paper default; resending it changes nothing
        props(0, "helmetbehavior:true", "crashtags:");
        // Turning the helmet behaviour on makes the image the leather helmet's and sends
        // setpaperdefault with set true; the empty crashtags value clears the tags.
        assertEquals("/images/invsee/items/leather_helmet.png", p.reply("iteminformation").get("image").getAsString());
        JsonObject paper = p.reply("iteminformation");
        assertEquals("setpaperdefault", paper.get("type").getAsString());
        assertTrue(paper.get("set").getAsBoolean());
        // With the behaviour on, a type entry brings only the update: the type stays
        // LEATHER_HELMET, as the read below shows.
        props(0, "helmetbehavior:true", "type:diamond_sword");
        p.reply("iteminformation");
        p.noReply();
        // Turning it off again sends the update and then setpaperdefault with set false.
        props(0, "helmetbehavior:false");
        p.reply("iteminformation");
        assertFalse(p.reply("iteminformation").get("set").getAsBoolean());

        p.request("itemdataproperties", json("data", "0"));
        data = p.reply("itemdataproperties").getAsJsonArray("data");
        assertEquals("LEATHER_HELMET", find(data, "key", "type").get("value").getAsString());
        assertEquals("", find(data, "key", "crashtags").get("value").getAsString());
        // An entry without a colon drops the whole packet, so name:x is not applied; id 5 does not
        // exist and "x" is not an id, and none of the three gets a reply.
        props(0, "broken", "name:x");
        props(5, "name:x");
        p.request("itemdataproperties", json("data", "x"));
        p.noReply();
        assertEquals("Iron_Sword", Items.items.get(0).data.name);
    }

    @Test
    public void itemRecipesAreAddedEditedRemovedAndRegistered() throws Exception {
        item(0);
        String shaped = UUID.randomUUID().toString(), shapeless = UUID.randomUUID().toString();
        String cooking = UUID.randomUUID().toString(), cutter = UUID.randomUUID().toString();
        // The grid puts iron_ingot in slot 1 and stick in slot 4, letters a and d, so the shape is
        // two rows of one column, [a|d]; the minecraft: prefix is dropped.
        recipe("itemrecipe", "0", crafting(shaped, false, 1, "minecraft:iron_ingot", "", "", "stick"));
        // Shapeless inputs may be a tag or a comma-separated list of items.
        recipe("itemrecipe", "0", crafting(shapeless, true, 2, "", "#planks", "oak_log, spruce_log"));
        // With both furnace and smoker on, the one cooking recipe registers twice, keyed with the
        // suffixes f and s.
        recipe("itemrecipe", "0", json("type", "cooking", "id", cooking, "input", "minecraft:iron_ingot", "time", "200", "experience", "1.5",
                "active", true, "smoker", true, "blasting", false, "campfire", false, "furnace", true, "amount", "1", "unlocks", false));
        JsonArray list = recipe("itemrecipe", "0", json("type", "stonecutter", "id", cutter, "input", "stone", "active", true, "amount", "3"));
        // The list counts four recipes even though the cooking one has two registrations.
        assertEquals(4, list.size());
        String out = p.run("recipes DIAMOND_SWORD");
        // Registered keys join "crashitems:", the item id and the recipe id with nothing between
        // them.
        assertTrue(out.contains("crashitems:0" + shaped + " shaped [a|d] a=iron_ingot d=stick"), out);
        assertTrue(out.contains("crashitems:0" + shapeless + " shapeless"), out);
        assertTrue(out.contains("crashitems:0" + cooking + "f furnace input=iron_ingot"), out);
        assertTrue(out.contains("crashitems:0" + cooking + "s smoking"), out);
        assertTrue(out.contains("crashitems:0" + cutter + " stonecutting"), out);

        // what the panel reads it sends back: the first slot stays
        JsonObject read = find(list, "index", shaped);
        assertEquals("iron_ingot", read.get("item1").getAsString());
        // Listed recipes carry their id under index, so it is copied to id to edit the existing
        // recipe rather than add another.
        read.addProperty("id", read.get("index").getAsString());
        read.addProperty("amount", "4");
        list = recipe("itemrecipe", "0", read);
        // The resent slot 1 keeps iron_ingot, and the registered shape stays the same.
        assertEquals("iron_ingot", find(list, "index", shaped).get("item1").getAsString());
        out = p.run("recipes DIAMOND_SWORD");
        assertTrue(out.contains("crashitems:0" + shaped + " shaped [a|d] a=iron_ingot d=stick"), out);

        recipe("itemrecipe", "0", json("type", "remove", "id", shaped));
        list = recipe("itemrecipe", "0", json("type", "remove", "id", cutter));
        // Removing two of the four leaves the shapeless and cooking recipes.
        assertEquals(2, list.size());
        out = p.run("recipes DIAMOND_SWORD");
        assertFalse(out.contains(shaped), out);
        assertFalse(out.contains(cutter), out);
        assertTrue(out.contains(shapeless), out);
    }

    @Test
    public void vanillaItemGetsItsOwnRecipesAndBlocksTheServers() throws Exception {
        // A lower-case id is stored under its upper-case key and written to its own file.
        JsonObject v = ask("vanillaiteminformation", "id", "iron_ingot", "uuid", U);
        assertEquals("IRON_INGOT", v.get("key").getAsString());
        assertTrue(file("vanillaitems/IRON_INGOT.dat").length() > 0);
        assertEquals(file("vanillaitems/IRON_INGOT.dat").length() + file("scripts/" + v.get("editlink").getAsString()).length(), v.get("filesize").getAsLong());
        p.info("vanillaiteminformation", json("type", "image", "id", "IRON_INGOT", "uuid", U, "model", "tool", "token", "t"));
        assertEquals("minecraft:item/handheld", p.reply("vanillaiteminformation").get("base").getAsString());
        assertEquals(IMG + "IRON_INGOT.png", p.reply("vanillaiteminformation").get("image").getAsString());
        assertEquals(IMG + "IRON_INGOT.png", ask("vanillaiteminformation", "id", "IRON_INGOT", "uuid", U).get("image").getAsString());
        assertEquals(IMG + "IRON_INGOT.png", ask("customvanillaitemslist", "sessionid", 1, "text", "").getAsJsonArray("elements").get(0).getAsJsonObject().get("image").getAsString());

        String ore = "minecraft:iron_ingot_from_smelting_iron_ore", own = UUID.randomUUID().toString();
        p.request("vanillaitemrecipe", json("data", "iron_ingot"));
        // The vanilla list includes the server's own recipes, keyed by index, and they start
        // active.
        assertTrue(find(p.reply("vanillaitemrecipe").getAsJsonArray("data"), "index", ore).get("active").getAsBoolean());
        JsonArray list = recipe("vanillaitemrecipe", "IRON_INGOT", crafting(own, true, 9, "iron_block"));
        JsonObject read = find(list, "index", own);
        assertEquals("iron_block", read.get("item1").getAsString());
        read.addProperty("id", own);
        list = recipe("vanillaitemrecipe", "IRON_INGOT", read);
        assertEquals("iron_block", find(list, "index", own).get("item1").getAsString());
        // The key uses the lower-case type name, and the 9 given to crafting is the output amount.
        assertTrue(p.run("recipes IRON_INGOT").contains("crashitems:iron_ingot" + own + " shapeless [iron_block] -> IRON_INGOT x9"));

        // A default entry switches a server recipe by index: off removes it from the registered
        // recipes while the other iron ingot recipe stays, and on makes every listed recipe active
        // again.
        list = recipe("vanillaitemrecipe", "IRON_INGOT", json("type", "default", "id", own, "index", ore, "active", false));
        assertFalse(find(list, "index", ore).get("active").getAsBoolean());
        String out = p.run("recipes IRON_INGOT");
        assertFalse(out.contains(ore), out);
        assertTrue(out.contains("minecraft:iron_ingot_from_smelting_raw_iron"), out);
        list = recipe("vanillaitemrecipe", "IRON_INGOT", json("type", "default", "id", own, "index", ore, "active", true));
        for (JsonElement e : list)
            assertTrue(e.getAsJsonObject().get("active").getAsBoolean(), e.toString());

        p.info("vanillaiteminformation", json("type", "removetexture", "id", "iron_ingot", "uuid", U, "token", "r"));
        assertEquals("removetexture", p.reply("vanillaiteminformation").get("type").getAsString());
        assertEquals("/images/invsee/items/iron_ingot.png", p.reply("vanillaiteminformation").get("image").getAsString());
        p.info("vanillaiteminformation", json("type", "delete", "id", "iron_ingot", "token", "d"));
        // The delete reply carries the key; the recipe request for the deleted item and the
        // request for an unknown id get no reply.
        assertEquals("IRON_INGOT", p.reply("vanillaiteminformation").get("key").getAsString());
        p.request("vanillaitemrecipe", json("data", "IRON_INGOT"));
        p.request("vanillaiteminformation", json("id", "no_such_thing", "uuid", U));
        p.noReply();
        // File removal and unregistering are checked only after a tick.
        p.server.tick(1);
        assertFalse(file("vanillaitems/IRON_INGOT.dat").exists());
        assertFalse(p.run("recipes IRON_INGOT").contains(own));
    }

    @Test
    public void guiInformationCreatesReadsSetsSizeAndElementsAndDeletes() throws Exception {
        JsonObject gui = ask("guiinformation", "id", 0);
        // A new GUI starts with size 54 and its own script file.
        assertEquals(54, gui.get("size").getAsInt());
        String script = gui.get("editlink").getAsString();
        assertTrue(file("gui_scripts/" + script).isFile());
        p.info("guiinformation", json("type", "size", "id", "0", "size", 27));
        assertEquals(27, p.reply("guiinformation").get("size").getAsInt());
        String elements = "[{\"type\":\"vanillaitem\",\"amount\":\"2\",\"itemtype\":\"stone\",\"show_type\":\"pagedata\",\"show_data\":\"*\",\"slot\":[4]}]";
        p.info("guiinformation", json("type", "elements", "id", "0", "elements", elements));
        gui = ask("guiinformation", "id", 0);
        assertEquals(27, gui.get("size").getAsInt());
        assertEquals(script, gui.get("editlink").getAsString());
        // The elements come back as the JSON array that was sent.
        assertEquals(elements.replace("\\", ""), gui.getAsJsonArray("elements").toString());

        p.info("guiinformation", json("type", "delete", "id", "0"));
        // After the delete none of these ids gets a reply, and nothing is created.
        for (Object id : new Object[] { 0, 5, "x" })
            p.request("guiinformation", json("id", id));
        p.noReply();
        assertFalse(file("guis/0.dat").exists());
        assertFalse(file("gui_scripts/" + script).exists());
    }

    @Test
    public void emoteInformationCreatesReadsEditsAndDeletes() throws Exception {
        assertEquals("emote0", ask("emoteinformation", "id", 0, "uuid", U).get("name").getAsString());
        // The width is kept as the number 16, while the non-numeric height becomes 0.
        p.info("emoteinformation", json("type", "edit", "id", "0", "uuid", U, "name", "smile", "width", "16", "height", "tall"));
        JsonObject e = p.reply("emoteinformation");
        assertEquals("smile 16 0", e.get("name").getAsString() + " " + e.get("width") + " " + e.get("height"));
        assertEquals("/serverdata/1/resourcepack/assets/crashplugin/textures/font/0.png", ask("emoteinformation", "id", 0, "uuid", U).get("image").getAsString());
        p.info("emoteinformation", json("type", "delete", "id", "0"));
        for (Object id : new Object[] { 0, "x" })
            p.request("emoteinformation", json("id", id, "uuid", U));
        p.noReply();
        assertFalse(file("emotes/0.dat").exists());
    }

    @Test
    public void lootTableCreatedWithTheListsLinkEditedWithPoolsAndDeleted() throws Exception {
        item(0);
        String link = ask("customloottableslist", "sessionid", 1, "text", "").get("createlink").getAsString();
        // The create link's last path part is the new table's id; asking for it creates the table,
        // and the list then offers a different link.
        String id = link.substring(link.lastIndexOf('/') + 1);
        assertEquals("New LootTable", ask("loottableinformation", "id", id).get("name").getAsString());
        assertFalse(ask("customloottableslist", "sessionid", 1, "text", "").get("createlink").getAsString().equals(link));
        // The pools mix a prefixed, upper-case vanilla item with custom item 0.
        String pools = "[{\"rolls\":2,\"entries\":[{\"item\":\"minecraft:Diamond\",\"weight\":1.5,\"functions\":[{\"type\":\"setcount\",\"min\":1,\"max\":3}]},"
                + "{\"item\":\"0\",\"weight\":1,\"functions\":[]}]}]";
        JsonObject data = json("name", "Chest");
        data.add("pools", com.google.gson.JsonParser.parseString(pools));
        JsonObject info = json("type", "edit", "id", id);
        info.add("data", data);
        p.info("loottableinformation", info);
        // The reply turns the vanilla item into diamond, adds each entry's image, item 0 getting
        // its type's, and writes the integer weight as 1.0.
        String expected = "[{\"rolls\":2,\"entries\":[{\"item\":\"diamond\",\"image\":\"/images/invsee/items/diamond.png\",\"weight\":1.5,\"functions\":[{\"type\":\"setcount\",\"min\":1,\"max\":3}]},"
                + "{\"item\":\"0\",\"image\":\"/images/invsee/items/diamond_sword.png\",\"weight\":1.0,\"functions\":[]}]}]";
        assertEquals(expected, p.reply("loottableinformation").getAsJsonArray("pools").toString());
        JsonObject read = ask("loottableinformation", "id", id);
        assertEquals("Chest", read.get("name").getAsString());
        assertEquals(expected, read.getAsJsonArray("pools").toString());

        p.info("loottableinformation", json("type", "delete", "id", id));
        p.request("loottableinformation", json("id", id));
        // A deleted id and a malformed id both get no reply.
        p.request("loottableinformation", json("id", "not-a-uuid"));
        p.noReply();
        assertFalse(file("loottables/" + id + ".dat").exists());
    }

    @Test
    public void freeLimitsStopTheNextCreation() throws Exception {
        // These loops fill each kind to the count the test expects as its limit: 16 items, 6 GUIs,
        // 6 emotes and 8 vanilla items.
        for (int i = 0; i < 16; i++)
            item(i);
        for (int i = 0; i < 6; i++) {
            ask("guiinformation", "id", i);
            ask("emoteinformation", "id", i, "uuid", U);
        }
        String[] types = { "stone", "stick", "oak_log", "oak_planks", "iron_ingot", "iron_ore", "diamond", "paper", "bread" };
        for (int i = 0; i < 8; i++)
            ask("vanillaiteminformation", "id", types[i], "uuid", U);
        String link = null;
        // The thirteenth pass only keeps the link, so twelve tables exist and the thirteenth is
        // tried below.
        for (int i = 0; i < 13; i++) {
            link = ask("customloottableslist", "sessionid", 1, "text", "").get("createlink").getAsString();
            if (i < 12)
                ask("loottableinformation", "id", link.substring(link.lastIndexOf('/') + 1));
        }
        // One creation past each limit: none is answered, and the counts stay as they were.
        p.request("iteminformation", json("id", 16, "uuid", U));
        p.request("guiinformation", json("id", 6));
        p.request("emoteinformation", json("id", 6, "uuid", U));
        p.request("vanillaiteminformation", json("id", types[8], "uuid", U));
        p.request("loottableinformation", json("id", link.substring(link.lastIndexOf('/') + 1)));
        p.noReply();
        assertEquals("16 6 6 8 12", Items.items.size() + " " + Guis.guis.size() + " " + Emotes.emotes.size() + " " + VanillaItems.items.size() + " " + LootTables.lootTables.size());
        // Reading an existing vanilla item still works at the limit.
        assertEquals("STONE", ask("vanillaiteminformation", "id", "stone", "uuid", U).get("key").getAsString());
    }

    /** A script of three nodes: LISTENER -> custominventory(TITLE, gui 0) -> openinventory(the listener's player, that inventory). */
    static String opens(String listener, String title) {
        // One JSON object keyed by node id, each node giving its type, inputs and next node ids.
        return "{\"1\":{\"type\":\"" + listener + "\",\"inputs\":[],\"next\":[\"2\"]},\"2\":{\"type\":\"custominventory\",\"inputs\":[\"" + title
                + "\",0],\"next\":[\"3\"]},\"3\":{\"type\":\"openinventory\",\"inputs\":[{\"node\":\"1\",\"output\":0},{\"node\":\"2\",\"output\":0}],\"next\":[]}}";
    }

    @Test
    public void editorsSendAndSaveScriptsThatRun() throws Exception {
        String itemScript = item(0).get("editlink").getAsString();
        String guiScript = ask("guiinformation", "id", 0).get("editlink").getAsString();
        String vanillaScript = ask("vanillaiteminformation", "id", "stick", "uuid", U).get("editlink").getAsString();
        JsonObject editor = ask("editoritems", "id", itemScript);
        // A new item script has no nodes; filename is the item name and infoid its id.
        assertEquals("{} New_Item 0", editor.get("nodes") + " " + editor.get("filename").getAsString() + " " + editor.get("infoid"));
        assertTrue(editor.getAsJsonArray("customnodes").toString().contains("\"customdurability\""));
        editor = ask("editoritems", "id", vanillaScript);
        // For a vanilla item both filename and infoid are its key.
        assertEquals("STICK STICK", editor.get("filename").getAsString() + " " + editor.get("infoid").getAsString());
        editor = ask("editorguis", "id", guiScript);
        // For a GUI both are the numeric id 0.
        assertEquals("{} 0 0", editor.get("nodes") + " " + editor.get("filename") + " " + editor.get("infoid"));
        assertTrue(editor.has("customnodes"));

        p.info("editoritems", json("id", itemScript, "uuid", U, "nodes", opens("item_rightinteract", "&6Shop")));
        // Saving answers with type saved and the script id as key.
        assertEquals(json("type", "saved", "key", itemScript), p.reply("editoritems"));
        p.info("editorguis", json("id", guiScript, "nodes", opens("cig_clickslotaction", "Other")));
        assertEquals(json("type", "saved", "key", guiScript), p.reply("editorguis"));
        // Reading each editor back gives the three saved nodes.
        assertEquals(3, ask("editoritems", "id", itemScript).getAsJsonObject("nodes").size());
        assertEquals(3, ask("editorguis", "id", guiScript).getAsJsonObject("nodes").size());

        p.run("join Steve");
        p.run("crashitem 0 1 Steve");
        // The right click runs the item script, which opens the custom inventory; the title's &6
        // arrives as the section-sign code.
        p.run("interact Steve right_click_air");
        String open = p.run("open Steve");
        assertTrue(open.contains("title: \u00A76Shop"), open);
        p.info("guiinformation", json("type", "disabletexture", "id", "0", "value", false));
        // This ask returns only once its reply comes, and that reply follows the info above on the
        // same stream.
        ask("guiinformation", "id", 0);
        // Clicking slot 0 of the open GUI runs the GUI script, which opens the inventory titled
        // Other.
        p.run("click Steve 0 top");
        open = p.run("open Steve");
        assertTrue(open.contains("\uF100") && open.contains("Other"), open);

        String unknown = UUID.randomUUID().toString();
        // Unknown ids for both editors, and a save to an unknown script, get no reply.
        p.request("editoritems", json("id", unknown));
        p.request("editorguis", json("id", "x"));
        p.info("editoritems", json("id", unknown, "uuid", U, "nodes", "{}"));
        p.noReply();
    }
}
