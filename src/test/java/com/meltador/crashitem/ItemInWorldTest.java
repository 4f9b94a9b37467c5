/*
 * Runs the plug-in to check what items do in the world: crafting, cooking and stonecutting recipes
 * from item and vanilla item data, and emotes replaced in chat by permission. It also covers
 * helmet items worn as paper, custom durability kept in a persistent-data string, model placement,
 * the per-player script set kept across join and quit, and loading files written with the
 * ItemData, VanillaItemData, GuiData and EmoteData classes. Most tests build items with
 * CrashItemCommandTest.item, after CrashItemCommandTest.clear has emptied the registries. The last
 * test calls the yaw rounding helper directly.
 */
package com.meltador.crashitem;

import static com.meltador.crashitem.CrashItemCommandTest.USER;
import static com.meltador.crashitem.CrashItemCommandTest.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.ItemData;
import com.meltador.crashitem.data.Items;
import com.meltador.crashitem.data.Recipe;
import com.meltador.crashitem.data.ScriptFunctions;
import com.meltador.crashitem.data.emote.EmoteData;
import com.meltador.crashitem.data.emote.Emotes;
import com.meltador.crashitem.data.gui.GuiData;
import com.meltador.crashitem.data.gui.GuiData2;
import com.meltador.crashitem.data.vanilla.VanillaItemData;
import com.meltador.crashitem.data.vanilla.VanillaItemData2;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.standin.Describe;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Recipes, emotes, helmet behaviour, custom durability and model placement, from the console. */
public class ItemInWorldTest {

    /**
     * A new empty directory for each test, so no data file carries over.
     */
    @TempDir
    Path folder;

    @BeforeEach
    public void reset() {
        CrashItemCommandTest.clear();
    }

    /** Sends one recipe of item ID over the panel and waits until the plug-in has taken it. */
    static void recipe(Panel panel, int id, Object... fields) throws InterruptedException {
        // The fields alternate key and value and become the recipe's JSON object.
        JsonObject data = Panel.json(fields);
        panel.info("itemrecipe", Panel.json("id", "" + id, "uuid", USER, "data", data.toString()));
        panel.request("itemrecipe", Panel.json("data", "" + id));
        panel.reply("itemrecipe");
        // The tick lets work the plug-in schedules for the next tick finish before recipes are
        // listed.
        panel.server.tick(1);
    }

    @Test
    public void recipesAreRegisteredUnlockedAndUnloadedOnDisable() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            item(panel, 0, "name:Ruby", "type:emerald");
            item(panel, 1, "name:Blade");
            panel.run("join Steve");
            // Registered keys are crashitems:<item ID><recipe UUID>, with f, s, b or c added for
            // the four cooking kinds.
            String shapeless = UUID.randomUUID().toString(), cooking = UUID.randomUUID().toString();
            String cutter = UUID.randomUUID().toString(), bad = UUID.randomUUID().toString();
            // Grid keys item0..item9: slots 1 and 2 or 0 and 1, a shapeless list either way.
            Object[] grid = { "item0", "", "item1", "minecraft:oak_planks", "item2", "0", "item3", "", "item4", "",
                    "item5", "", "item6", "", "item7", "", "item8", "", "item9", "" };
            // The grid gives oak planks and custom item 0 ("0"); being shapeless, only the
            // ingredients count, and unlocks false keeps it undiscovered.
            Object[] head = { "id", shapeless, "type", "crafting", "active", true, "shapeless", true, "amount", "1", "unlocks", false };
            // Head and grid are joined into one key-value list for recipe().
            Object[] all = new Object[head.length + grid.length];
            System.arraycopy(head, 0, all, 0, head.length);
            System.arraycopy(grid, 0, all, head.length, grid.length);
            recipe(panel, 1, all);
            // Input "0" is custom item 0; with furnace, smoker, blasting and campfire all true
            // this one recipe becomes four, and unlocks true makes them discovered.
            recipe(panel, 1, "id", cooking, "type", "cooking", "input", "0", "time", "201", "experience", "1.5", "active", true,
                    "furnace", true, "smoker", true, "blasting", true, "campfire", true, "amount", "2", "unlocks", true);
            // "stone, 0" is a choice between vanilla stone and custom item 0.
            recipe(panel, 1, "id", cutter, "type", "stonecutter", "input", "stone, 0", "active", true, "amount", "3");
            // An input that names neither a material nor an item registers nothing.
            recipe(panel, 1, "id", bad, "type", "stonecutter", "input", "nonsense", "active", true, "amount", "1");

            String r = panel.run("recipes diamond_sword");
            // Custom item 0 as an ingredient is an exact-match choice of its whole stack, compared
            // here up to the start of its persistent data.
            String ruby = "exact(EMERALD x1 name=\"§r\" modeldata=100 data={crashitems:script=";
            assertTrue(r.contains("crashitems:1" + shapeless + " shapeless [oak_planks, " + ruby), r);
            assertTrue(r.contains("crashitems:1" + cooking + "f furnace input=" + ruby), r);
            // The furnace keeps the given time 201 and yields 2 of item 1, a diamond sword with
            // model data 101.
            assertTrue(r.contains("}) exp=1.5 time=201 -> DIAMOND_SWORD x2 name=\"§r\" modeldata=101"), r);
            assertTrue(r.contains("crashitems:1" + cooking + "s smoking input=exact(EMERALD"), r);
            assertTrue(r.contains("crashitems:1" + cooking + "b blasting input=exact(EMERALD"), r);
            // Another cooking kind is listed with time 100 rather than the 201 given.
            assertTrue(r.contains("}) exp=1.5 time=100 -> "), r);
            assertTrue(r.contains("crashitems:1" + cooking + "c campfire input=exact(EMERALD"), r);
            assertTrue(r.contains("crashitems:1" + cutter + " stonecutting input=exact("), r);
            // The choice may list its two options in either order.
            assertTrue(r.contains("STONE x1 | EMERALD") || r.contains(" | STONE x1)"), r);
            assertFalse(r.contains(bad), r);
            // One line per recipe: 1 shapeless, 4 cooking and 1 stonecutter; the bad input adds
            // none.
            assertEquals(6, r.split("\n").length, r);

            // Unlocking recipes are discovered by the online player and by one who joins later.
            panel.run("join Alex");
            for (String p : new String[] { "Steve", "Alex" })
                for (String suffix : new String[] { "f", "s", "b", "c" })
                    assertTrue(Bukkit.getPlayer(p).hasDiscoveredRecipe(new NamespacedKey(Main.INSTANCE, "1" + cooking + suffix)), p + suffix);
            // The shapeless recipe has unlocks false, so the player who joined later has not
            // discovered it.
            assertFalse(Bukkit.getPlayer("Alex").hasDiscoveredRecipe(new NamespacedKey(Main.INSTANCE, "1" + shapeless)));

            // Disabling the plug-in removes every recipe it registered.
            Bukkit.getPluginManager().disablePlugin(Main.INSTANCE);
            assertEquals("(none)\n", panel.run("recipes diamond_sword"));
        }
    }

    @Test
    public void shapesAreTrimmedAndEachIngredientKindResolves() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            // A newline separates crashtags, so item 0 carries tags shiny and gem, and "#gem"
            // below resolves to it.
            item(panel, 0, "name:Gem", "type:emerald", "crashtags:shiny\ngem");
            item(panel, 1, "name:Out", "type:stick");
            Item out = Items.items.get(1);
            // Grid cells are indexes 0 to 8 row by row, ingredient letters a to i follow the
            // index, and the shape is trimmed to the rows and columns in use. The six cases: a log
            // over a planks tag; a material choice and a crashtag in opposite corners; one cell
            // with a material or item 0; an empty grid; an unknown tag; an unknown item ID 99.
            String[][] grids = {
                    { null, null, null, null, "oak_log", null, null, "#planks", null },
                    { "stone,oak_log", null, null, null, "", null, null, null, "#gem" },
                    { null, "oak_log, 0", null, null, null, null, null, null, null },
                    { null, null, null, null, null, null, null, null, null },
                    { "oak_log", "#nosuchtag", null, null, null, null, null, null, null },
                    { "99", null, null, null, null, null, null, null, null } };
            UUID[] keys = new UUID[grids.length];
            for (int i = 0; i < grids.length; i++) {
                Recipe rec = new Recipe();
                rec.items = grids[i];
                rec.active = true;
                rec.amount = 1;
                // The recipes go straight into the item's data, so reloadRecipe below is what
                // registers them.
                out.data.recipes.put(keys[i] = UUID.randomUUID(), rec);
            }
            out.reloadRecipe();
            panel.server.tick(1);
            String r = panel.run("recipes stick");
            // Index 4 is e and index 7 is h; both are in the middle column, so the shape trims to
            // one column over two rows.
            assertTrue(r.contains("1" + keys[0] + " shaped [e|h] e=oak_log h=") && r.contains("_planks"), r);
            assertFalse(r.contains("h=oak_planks -"), "a tag gives many planks: " + r);
            // Corners 0 and 8 keep the full 3 by 3 shape with blank cells between them.
            assertTrue(r.contains("1" + keys[1] + " shaped [a  |   |  i] a="), r);
            assertTrue(r.contains("a=stone|oak_log") || r.contains("a=oak_log|stone"), r);
            // "#gem" resolves to item 0 through its crashtag, as an exact stack.
            assertTrue(r.contains("i=exact(EMERALD x1 name=\"§r\" modeldata=100"), r);
            // Index 1 alone is b, trimmed to a single cell.
            assertTrue(r.contains("1" + keys[2] + " shaped [b] b=exact("), r);
            assertTrue(r.contains("OAK_LOG x1 | EMERALD") || r.contains(" | OAK_LOG x1)"), r);
            // The empty grid, the unknown tag and item 99 register nothing.
            for (int i = 3; i < 6; i++)
                assertFalse(r.contains(keys[i].toString()), r);
            assertEquals(3, r.split("\ncrashitems:").length - 1, r);
        }
    }

    @Test
    public void emoteShowsOnlyWithItsPermission() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            // A player may use emote N with permission crashitems.emote.N or crashitems.emote.*.
            for (int id = 0; id < 2; id++) {
                panel.request("emoteinformation", Panel.json("id", "" + id, "uuid", USER));
                panel.reply("emoteinformation");
            }
            panel.run("join Steve");
            panel.run("join Alex");
            // Without permission both emotes stay as plain text.
            assertTrue(panel.run("chat Steve hi :emote0: :emote1:").endsWith("hi :emote0: :emote1:\n"));
            assertTrue(panel.run("chat Steve :emote0::emote1:").endsWith("> :emote0::emote1:\n"));
            panel.run("perm Steve crashitems.emote.1");
            // With crashitems.emote.1 only emote 1 is replaced.
            assertTrue(panel.run("chat Steve hi :emote0: :emote1:").endsWith("hi :emote0: \uF4EB\n"));
            panel.run("perm Alex crashitems.emote.*");
            // The wildcard allows both; matching ignores letter case, as :EMOTE0: shows, and works
            // when emotes touch or sit between other words.
            assertTrue(panel.run("chat Alex :EMOTE0: and then :emote1:").endsWith("> \uF4EA and then \uF4EB\n"));
            assertTrue(panel.run("chat Alex :emote0::emote1:").endsWith("> \uF4EA\uF4EB\n"));
            assertTrue(panel.run("chat Alex x :emote0: y :emote1:").endsWith("> x \uF4EA y \uF4EB\n"));
        }
    }

    @Test
    public void helmetItemIsPaperWhileWornAndItsMaterialElsewhere() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            // Helmet behaviour is on; two of these helmets are given next.
            item(panel, 0, "type:leather_helmet", "helmetbehavior:true");
            panel.run("join Steve");
            panel.run("crashitem 0 2 Steve");
            // Right-click puts it on; a tick later it is paper.
            panel.run("interact Steve right_click_air");
            panel.run("tick");
            // The worn helmet is listed at slot 39.
            assertTrue(panel.run("inv Steve").contains("39: PAPER"));
            // Taken off by a click: its material again.
            panel.run("click Steve 39");
            String inv = panel.run("inv Steve");
            // Once the helmet is on the cursor nothing is listed at 39.
            assertTrue(inv.contains("cursor: LEATHER_HELMET") && !inv.contains("39: "), inv);
            // Put on from the cursor.
            panel.run("click Steve 39");
            panel.run("tick");
            assertTrue(panel.run("inv Steve").contains("39: PAPER"));
            // Right-click with the second one: the worn one swaps into the hand and turns back.
            panel.run("held Steve 1");
            panel.run("interact Steve right_click_air");
            panel.run("tick");
            inv = panel.run("inv Steve");
            assertTrue(inv.contains("1: LEATHER_HELMET") && inv.contains("39: PAPER"), inv);
            // Shift-click from the inventory onto the head.
            panel.run("click Steve 39");
            panel.run("click Steve 5");
            // The first click picks up the worn helmet and the second puts it in slot 5; the
            // shift-click on the player's own slot 5 then moves it onto the head.
            panel.run("click Steve 5 own SHIFT_LEFT");
            panel.run("tick");
            inv = panel.run("inv Steve");
            assertTrue(inv.contains("39: PAPER") && !inv.contains("5: "), inv);
            // It drops as its material on death.
            String death = panel.run("death Steve");
            assertTrue(death.contains("drop: LEATHER_HELMET") && !death.contains("PAPER"), death);
            // A creative click keeps the stack: a copy comes back into the inventory.
            panel.run("crashitem 0 1 Steve");
            panel.run("held Steve 0");
            panel.run("interact Steve right_click_air");
            panel.run("tick");
            panel.run("gamemode Steve creative");
            panel.run("click Steve 39");
            panel.run("tick");
            inv = panel.run("inv Steve");
            // One helmet is on the cursor and the copy is back in slot 0.
            assertTrue(inv.contains("0: LEATHER_HELMET") && inv.contains("cursor: LEATHER_HELMET"), inv);
        }
    }

    @Test
    public void customDurabilityWearsDownBeforeVanillaDamage() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            String script = item(panel, 0, "type:diamond_pickaxe");
            JsonObject start = Panel.json("type", "item_rightinteract");
            start.add("inputs", new com.google.gson.JsonArray());
            start.add("next", com.google.gson.JsonParser.parseString("[\"2\"]"));
            JsonObject set = Panel.json("type", "customdurability");
            set.add("inputs", com.google.gson.JsonParser.parseString("[{\"node\":\"1\",\"output\":2},100,100,0,\"&7%current%/%max%\"]"));
            set.add("next", new com.google.gson.JsonArray());
            // Nodes are keyed "1" and "2", the names the next list refers to.
            panel.info("editoritems", Panel.json("id", script, "uuid", USER, "nodes", Panel.json("1", start, "2", set)));
            panel.reply("editoritems");
            panel.run("join Steve");
            panel.run("crashitem 0 1 Steve");
            panel.run("interact Steve right_click_air");
            assertTrue(panel.run("inv Steve").contains("lore=[\"§7100/100\"]"));

            // The 30 points come off the custom count and the vanilla damage event is cancelled.
            assertTrue(panel.run("damageitem Steve 30").contains("DIAMOND_PICKAXE damage 30: cancelled"));
            String inv = panel.run("inv Steve");
            // The bar follows the custom share: 70 of 100 left on a diamond pickaxe's 1561 gives
            // 1561 × 0.3 ≈ 468.3, listed as 468.
            assertTrue(inv.contains("lore=[\"§770/100\"]") && inv.contains("damage=468/1561"), inv);
            // Breaking a block takes one, through the item's damage event alone.
            assertTrue(panel.run("break Steve").contains("damage 1: cancelled"));
            panel.run("tick");
            inv = panel.run("inv Steve");
            // 69 of 100 left gives 1561 × 0.31 ≈ 483.9, listed as 483.
            assertTrue(inv.contains("lore=[\"§769/100\"]") && inv.contains("damage=483/1561"), inv);
            // Run out: vanilla damage goes through and the tool breaks.
            String last = panel.run("damageitem Steve 69");
            assertTrue(last.contains("damage 69: not cancelled") && last.contains("Steve's DIAMOND_PICKAXE broke"), last);
            assertEquals("(empty)\n", panel.run("inv Steve"));

            // A material without durability wears down on each break and breaks once its durability is used up.
            ItemStack stick = new ItemStack(Material.STICK);
            ItemMeta stickMeta = stick.getItemMeta();
            stickMeta.getPersistentDataContainer().set(ScriptFunctions.CUSTOMDURABILITY, PersistentDataType.STRING, "2%2%0%&7%current%");
            stick.setItemMeta(stickMeta);
            Bukkit.getPlayer("Steve").getInventory().setItem(0, stick);
            panel.run("look Steve 90 30");
            panel.run("break Steve");
            panel.run("tick");
            // One break takes 1 of 2, so the lore reads 1.
            assertTrue(panel.run("inv Steve").startsWith("0: STICK x1 lore=[\"§71\"]"), panel.run("inv Steve"));
            panel.run("break Steve");
            panel.run("tick");
            // The second break uses the last point and the stick is gone.
            assertEquals("(empty)\n", panel.run("inv Steve"));

            // The bar stops just short of the maximum while any durability is left; the lore line is padded to its place.
            ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
            ItemMeta meta = pick.getItemMeta();
            meta.getPersistentDataContainer().set(ScriptFunctions.CUSTOMDURABILITY, PersistentDataType.STRING, "2000%2000%1%&c%current%");
            pick.setItemMeta(meta);
            assertTrue(new ItemListener().damage(pick, 1999));
            // With 1 of 2000 left the plain share would give about 1560.2, yet the bar reads 1559,
            // below the 1561 maximum.
            assertTrue(Describe.item(pick).contains("lore=[\"\", \"§c1\"] damage=1559/1561"), Describe.item(pick));
        }
    }

    @Test
    public void modelIsPlacedOncePerSpotAndUsesOneItem() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            // The printed UUID belongs to the model named Chair; item 0 refers to it by the
            // lower-case name and item 1 by the UUID.
            String model = panel.run("model Chair").trim();
            item(panel, 0, "type:stick", "placecustommodel:chair", "placecustommodellikeablock:true");
            item(panel, 1, "type:stick", "placecustommodel:" + model);
            panel.run("join Steve");
            panel.run("crashitem 0 3 Steve");
            panel.run("crashitem 1 1 Steve");
            panel.run("interact Steve right_click_block");
            // The second click on the same spot places nothing and uses no item: 3 sticks less one
            // leaves 2.
            panel.run("interact Steve right_click_block");
            assertTrue(panel.run("inv Steve").startsWith("0: STICK x2"));
            panel.run("held Steve 1");
            panel.run("interact Steve right_click_block");
            // Item 1's single stick is used up by its placement.
            assertFalse(panel.run("inv Steve").contains("1: STICK"));

            Player steve = Bukkit.getPlayer("Steve");
            List<Location> placed = new ArrayList<>();
            for (Entity e : steve.getWorld().getEntities())
                if (e.getType() == EntityType.ARMOR_STAND)
                    placed.add(e.getLocation());
            // Centred on the block and turned to the grid; then exactly at the hit point.
            assertEquals(2, placed.size());
            // The first stand is at block centre x 0.5, z 2.5 with yaw -180; the second stands at
            // z 0.5 plus the player's eye height.
            assertEquals(List.of(0.5, 64.0, 2.5, -180.0), List.of(placed.get(0).getX(), placed.get(0).getY(), placed.get(0).getZ(), (double) placed.get(0).getYaw()));
            assertEquals(0.5 + steve.getEyeHeight(), placed.get(1).getZ(), 1e-9);
            assertEquals(64.0, placed.get(1).getY(), 1e-9);
            assertEquals(Set.of(UUID.fromString(model)), Set.copyOf(
                    com.meltador.crashcore.model.ModelEditor.entities.values().stream().map(m -> m.data.model).toList()));
        }
    }

    @Test
    public void joinAndQuitKeepThePlayersScriptSet() throws Exception {
        try (Panel panel = new Panel(folder.toFile())) {
            String script = item(panel, 0);
            // The join output ends in "uuid <id>"; the regex keeps only that id.
            UUID steve = UUID.fromString(panel.run("join Steve").replaceAll("(?s).*uuid (\\S+)\n", "$1"));
            panel.run("crashitem 0 1 Steve");
            // Giving an item to a player already online does not add them to the map.
            assertFalse(ItemListener.players.containsKey(steve));
            panel.run("quit Steve");
            panel.run("join Steve");
            // After rejoining, the set holds the script UUID of the item carried; quitting removes
            // the entry.
            assertEquals(Set.of(UUID.fromString(script)), ItemListener.players.get(steve));
            panel.run("quit Steve");
            assertFalse(ItemListener.players.containsKey(steve));
        }
    }

    @Test
    public void oldFormatFilesLoadAndAreUpgradedAsTheCodeSays() throws Exception {
        // The plug-in's data folder under the test folder; the files are written before the start
        // so loading finds them.
        File data = new File(folder.toFile(), "plugins/CrashItems");
        UUID craft = UUID.randomUUID(), furnace = UUID.randomUUID(), stick = UUID.randomUUID();
        // An ItemData item with one shapeless crafting recipe and one furnace recipe, stored in
        // its two recipe maps.
        ItemData old = new ItemData();
        old.name = "Old";
        old.type = Material.IRON_SWORD;
        old.displayName = old.lore = old.enchantments = "";
        old.properties = new HashSet<>();
        old.attributes = new HashMap<>();
        old.scripts.add(UUID.randomUUID());
        old.createdBy = old.modifiedBy = UUID.randomUUID();
        Recipe r = new Recipe();
        r.items[0] = "stick";
        r.active = r.shapeless = true;
        r.amount = 1;
        old.recipes.put(craft, r);
        com.meltador.crashitem.data.FurnaceRecipe f = new com.meltador.crashitem.data.FurnaceRecipe();
        f.input = "iron_ingot";
        f.active = f.furnace = true;
        f.amount = 1;
        f.time = 100;
        old.recipes2.put(furnace, f);
        // A vanilla stick recipe with planks at indexes 4 and 7, which trims to [e|h] with amount
        // 4; then a 27-slot GUI and a 9-wide emote.
        VanillaItemData vanilla = new VanillaItemData();
        vanilla.type = Material.STICK;
        Recipe v = new Recipe();
        v.items[4] = v.items[7] = "oak_planks";
        v.active = true;
        v.amount = 4;
        vanilla.recipes.put(stick, v);
        GuiData gui = new GuiData();
        gui.size = 27;
        EmoteData emote = new EmoteData();
        emote.name = "smile";
        emote.width = 9;
        String[] files = { "iddata.dat", "items/0.dat", "vanillaitems/STICK.dat", "guis/0.dat", "emotes/0.dat" };
        // iddata.dat holds the number 1, saved the same way as the data objects.
        Object[] contents = { 1, old, vanilla, gui, emote };
        for (int i = 0; i < files.length; i++) {
            new File(data, files[i]).getParentFile().mkdirs();
            SLAPI.save(contents[i], new File(data, files[i]));
        }

        StandInServer server = StandInServer.start(folder.toFile(), false);
        try {
            server.tick(1);
            String swords = server.run("recipes iron_sword");
            assertTrue(swords.contains("crashitems:0" + craft + " shapeless [stick]"), swords);
            assertTrue(swords.contains("crashitems:0" + furnace + "f furnace input=iron_ingot"), swords);
            // Vanilla item recipes are keyed by the lower-case material name instead of an item
            // ID.
            assertTrue(server.run("recipes stick").contains("crashitems:stick" + stick + " shaped [e|h] e=oak_planks h=oak_planks -> STICK x4"));
            // Old items and emotes are upgraded in memory only; vanilla items and GUIs are saved again.
            assertTrue(SLAPI.load(new File(data, "items/0.dat")) instanceof ItemData);
            assertTrue(SLAPI.load(new File(data, "emotes/0.dat")) instanceof EmoteData);
            // The emote's width survives loading although its file keeps the EmoteData class.
            assertEquals(9, Emotes.emotes.get(0).data.width);
            assertTrue(SLAPI.load(new File(data, "vanillaitems/STICK.dat")) instanceof VanillaItemData2);
            GuiData2 saved = (GuiData2) SLAPI.load(new File(data, "guis/0.dat"));
            assertEquals(27, saved.size);
            assertFalse(saved.disabletexture);
            // The rewritten GUI gets a script, and that script's file is created under
            // gui_scripts.
            assertTrue(new File(data, "gui_scripts/" + saved.scripts.get(0)).isFile());
        } finally {
            server.stop();
        }
    }

    @Test
    public void gridYawRoundsToTheNearestSide() {
        // The ties settle the rounding: 45 stays 0 while 46 goes to 90, 135 goes to 180 while 134
        // stays 90, -45 goes to -90 while -44 stays 0, and -135 and -180 both give 180.
        float[][] cases = { { 30, 0 }, { 45, 0 }, { 46, 90 }, { 134, 90 }, { 135, 180 }, { -180, 180 },
                { -135, 180 }, { -134, -90 }, { -45, -90 }, { -44, 0 }, { 200, 0 } };
        for (float[] c : cases)
            assertEquals(c[1], ItemListener.getGridYaw(c[0]), "yaw " + c[0]);
    }
}
