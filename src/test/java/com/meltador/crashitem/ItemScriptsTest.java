/*
 * Starts one Panel for the whole class, adds a recording node and saves three items whose scripts
 * either record what each item listener hands over or cancel a drop. Each test joins a new player,
 * gives an item, plays events through console commands and compares the last line recorded under a
 * listener's type, read with last, which yields null when nothing was recorded. Scripting.seen is
 * static state shared by all tests and emptied before each one. The tick listener is left out of
 * the shared scripts and tested on its own item with its own script.
 */
package com.meltador.crashitem;

import static com.meltador.crashitem.Scripting.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Item scripts saved over the panel run on the events the console plays, with the code's arguments. */
public class ItemScriptsTest {

    /**
     * JUnit fills this static folder once for the class, so every test runs against the same
     * server files.
     */
    @TempDir
    static Path folder;
    /**
     * Shared by all tests: players joined by one test stay on the server, and each test uses its
     * own player names.
     */
    static Panel panel;

    /** [type, outputs, output holding the item] of every item listener but the tick. */
    static final Object[][] LISTENERS = { { "item_leftinteract", 7, 2 }, { "item_rightinteract", 7, 2 },
            { "item_dropclick", 4, 2 }, { "item_clickinvaction", 5, 2 }, { "item_clickcursoraction", 5, 4 },
            { "item_shiftaction", 5, 2 }, { "item_entityinteract", 5, 2 }, { "item_damageaction", 4, 2 },
            { "item_damagedaction", 4, 2 }, { "item_blockaction", 4, 2 }, { "item_breakaction", 5, 2 },
            { "item_placeaction", 5, 2 }, { "item_consumeaction", 3, 2 }, { "item_breakitemaction", 2, 1 },
            { "item_pickupaction", 4, 2 }, { "item_swapitemaction", 4, 2 }, { "item_prepareanvilaction", 6, 0 },
            { "item_createaction", 1, 0 } };

    @BeforeAll
    static void start() throws Exception {
        panel = new Panel(folder.toFile());
        // The recorder is added before any script that uses it is saved.
        Scripting.addRecorder();
        StringBuilder all = new StringBuilder();
        // Each row of LISTENERS yields one script fragment, and the fragments are joined into one
        // script, so items 0 and 1 react to all eighteen listeners listed.
        for (Object[] l : LISTENERS)
            all.append(Scripting.recorded((String) l[0], "", (Integer) l[1], (Integer) l[2]));
        // item 0: bread, item 1: a shield, both with every listener
        Scripting.save(panel, "editoritems", Scripting.newItem(panel, 0, "bread"), all.toString());
        Scripting.save(panel, "editoritems", Scripting.newItem(panel, 1, "shield"), all.toString());
        // item 2: an apple whose drop script cancels the drop
        Scripting.save(panel, "editoritems", Scripting.newItem(panel, 2, "apple"),
                "'d':{'type':'item_dropclick','next':['c']},'c':{'type':'cancelevent','inputs':[{'node':'d','output':1}]}");
    }

    @BeforeEach
    void forget() {
        // Without this, last could return a line recorded by an earlier test.
        Scripting.seen.clear();
    }

    @AfterAll
    static void stop() throws Exception {
        panel.close();
    }

    /** A new player holding a new stack of item {@code id}. */
    static void give(String name, int id) {
        panel.run("join " + name + " op");
        // Making the stack runs item_createaction, which the first test checks.
        panel.run("crashitem " + id + " 1 " + name);
    }

    @Test
    public void createRunsWhenTheItemIsMade() {
        give("Cora", 0);
        // The create listener has a single output, the item, so the record is only its type.
        assertEquals("BREAD", last("item_createaction"));
        assertTrue(panel.run("inv Cora").contains("lore=[\"item_createaction\"]"));
    }

    @Test
    public void interactRunsLeftAndRightOnAirAndBlockInBothHands() {
        give("Ian", 0);
        panel.run("interact Ian right_click_air");
        // In these interact records the boolean before the block is true for block clicks and
        // false for air clicks, and the last one is true for the main hand and false for the off
        // hand.
        assertEquals("Ian PlayerInteractEvent BREAD false block:AIR 0,0,0 true", last("item_rightinteract"));
        panel.run("interact Ian left_click_block");
        assertEquals("Ian PlayerInteractEvent BREAD true block:STONE 0,1,0 true", last("item_leftinteract"));
        assertTrue(panel.run("inv Ian").contains("lore=[\"item_leftinteract\"]"));
        // Swapping moves the bread to the off hand, so the following off-hand interactions still
        // find it.
        panel.run("swap Ian");
        panel.run("interact Ian right_click_block off");
        assertEquals("Ian PlayerInteractEvent BREAD true block:STONE 0,1,0 false", last("item_rightinteract"));
        panel.run("interact Ian left_click_air off");
        assertEquals("Ian PlayerInteractEvent BREAD false block:AIR 0,0,0 false", last("item_leftinteract"));
    }

    @Test
    public void dropAndPickupRunWithTheItemEntity() {
        give("Dora", 0);
        panel.run("drop Dora");
        assertEquals("Dora PlayerDropItemEvent BREAD entity", last("item_dropclick"));
        panel.run("pickup Dora");
        assertEquals("Dora EntityPickupItemEvent BREAD entity", last("item_pickupaction"));
        assertTrue(panel.run("inv Dora").contains("lore=[\"item_pickupaction\"]"));
    }

    @Test
    public void aScriptCancelsTheEventItIsHanded() {
        give("Kit", 2);
        // The apple's script cancels the drop, so the console reports the cancel and the apple
        // stays in slot 0.
        assertTrue(panel.run("drop Kit").contains("PlayerDropItemEvent: cancelled"));
        assertTrue(panel.run("inv Kit").startsWith("0: APPLE x1 "));
    }

    @Test
    public void clicksRunForTheSlotsItemAndTheCursorsItem() {
        give("Cal", 0);
        panel.run("click Cal 0 own");
        // The first click takes the bread from slot 0 with an empty cursor, so only the slot
        // listener runs and the cursor listener stays silent.
        assertEquals("Cal InventoryClickEvent BREAD 0.0 AIR", last("item_clickinvaction"));
        assertNull(last("item_clickcursoraction"));
        panel.run("click Cal 5 own");
        // The second click puts the cursor's bread into the empty slot 5: the slot item is null
        // and the cursor holds BREAD.
        assertEquals("Cal InventoryClickEvent null 5.0 BREAD", last("item_clickcursoraction"));
        assertTrue(panel.run("inv Cal").contains("5: BREAD x1 name=\"§r\" lore=[\"item_clickcursoraction\"]"));
    }

    @Test
    public void sneakRunsOnceAScriptedItemWasSeenInTheInventory() {
        give("Sam", 0);
        panel.run("sneak Sam");
        // The bread was given after the join, so nothing has marked its script as seen yet and
        // this sneak records nothing.
        assertNull(last("item_shiftaction"));
        // the clicks in the own inventory mark the script as seen
        panel.run("click Sam 0 own");
        panel.run("click Sam 3 own");
        panel.run("sneak Sam");
        // The boolean follows the sneak toggle: Sam's second sneak records false, the third
        // records true, and Pip's first records true.
        assertEquals("Sam PlayerToggleSneakEvent BREAD 3.0 false", last("item_shiftaction"));
        // taking another stack of it from a chest keeps the script seen while one stays in the inventory
        Inventory chest = Bukkit.createInventory(null, 27, "Chest");
        // A clone puts an identical bread stack in the chest, copied from slot 3 where the second
        // click left it.
        chest.setItem(0, Bukkit.getPlayer("Sam").getInventory().getItem(3).clone());
        Bukkit.getPlayer("Sam").openInventory(chest);
        panel.run("click Sam 0 top");
        panel.run("close Sam");
        // Cleared so the next assertion can only see the sneak after the chest was closed.
        Scripting.seen.clear();
        panel.run("sneak Sam");
        assertEquals("Sam PlayerToggleSneakEvent BREAD 3.0 true", last("item_shiftaction"));
        // a picked up stack is seen too
        give("Pip", 0);
        panel.run("drop Pip");
        panel.run("pickup Pip");
        panel.run("sneak Pip");
        assertEquals("Pip PlayerToggleSneakEvent BREAD 0.0 true", last("item_shiftaction"));
    }

    @Test
    public void entityInteractAndAttackRunWithTheTarget() {
        give("Ava", 0);
        panel.run("join Tom");
        // Tom is the target entity, recorded by name.
        panel.run("interactentity Ava Tom");
        assertEquals("Ava PlayerInteractEntityEvent BREAD Tom true", last("item_entityinteract"));
        panel.run("attack Ava Tom");
        assertEquals("Ava EntityDamageByEntityEvent BREAD Tom", last("item_damageaction"));
    }

    @Test
    public void hurtRunsDamagedAndBlockingRunsBlock() {
        give("Hal", 1);
        panel.run("join Zed");
        panel.run("hurt Hal Zed");
        assertEquals("Hal EntityDamageByEntityEvent SHIELD Zed", last("item_damagedaction"));
        // Damage taken without blocking leaves the block listener silent.
        assertNull(last("item_blockaction"));
        panel.run("hurt Hal Zed blocking");
        assertEquals("Hal EntityDamageByEntityEvent SHIELD Zed", last("item_blockaction"));
    }

    @Test
    public void breakAndPlaceRunWithTheBlockAndTheFaceLastClicked() {
        give("Bob", 0);
        // The left click on a block sets the block and face that the following break and place
        // use.
        panel.run("interact Bob left_click_block");
        panel.run("break Bob");
        assertEquals("Bob BlockBreakEvent BREAD block:STONE 0,1,0", last("item_breakaction"));
        panel.run("place Bob");
        assertEquals("Bob BlockPlaceEvent BREAD block:BREAD 0,1,0", last("item_placeaction"));
    }

    @Test
    public void consumeAndItemBreakRun() {
        give("Eve", 0);
        panel.run("itembreak Eve");
        // The item-break listener hands over no event, so the line has only the player and the
        // item.
        assertEquals("Eve BREAD", last("item_breakitemaction"));
        give("Fay", 0);
        panel.run("consume Fay");
        assertEquals("Fay PlayerItemConsumeEvent BREAD", last("item_consumeaction"));
    }

    @Test
    public void swapRunsForTheStackGoingToEitherHand() {
        give("Wes", 0);
        panel.run("swap Wes");
        panel.run("swap Wes");
        // The first swap sends the bread to the off hand and records false, the second brings it
        // back and records true; comparing the whole list checks both runs and their order.
        assertEquals(List.of("Wes PlayerSwapHandItemsEvent BREAD false", "Wes PlayerSwapHandItemsEvent BREAD true"),
                Scripting.seen.get("item_swapitemaction"));
    }

    @Test
    public void prepareAnvilRunsWithSlotRenameAndCost() {
        give("Ann", 0);
        // The arguments are slot 0, cost 1 and the rename text, recorded as slot 0.0, the name
        // Named and the cost 1.0.
        panel.run("anvil Ann 0 1 Named");
        assertEquals("BREAD inv 0.0 PrepareAnvilEvent Named 1.0", last("item_prepareanvilaction"));
    }

    @Test
    public void tickRunsEveryNTicksAsItsInputSays() throws Exception {
        String script = Scripting.newItem(panel, 2, "leather_helmet");
        // Node a fires every 20 ticks and feeds b and c, d fires every 30 ticks and f has an
        // interval of 0; c records a's three outputs: player, item and slot.
        Scripting.save(panel, "editoritems", script, "'a':{'type':'item_tickaction','inputs':[20],'next':['b','c']},"
                + "'b':{'type':'setcustomarmor','inputs':[{'node':'a','output':1},5]},"
                + "'c':{'type':'record','inputs':['t20',{'node':'a','output':0},{'node':'a','output':1},{'node':'a','output':2}]},"
                + "'d':{'type':'item_tickaction','inputs':[30],'next':['e']},'e':{'type':'record','inputs':['t30']},"
                + "'f':{'type':'item_tickaction','inputs':[0],'next':['g']},'g':{'type':'record','inputs':['t0']}");
        give("Tia", 2);
        // the join's inventory scan marks the script as seen
        panel.run("quit Tia");
        panel.run("join Tia");
        panel.server.tick(40);
        Scripting.seen.clear();
        // Over these 60 ticks the 20-tick listener runs 60 / 20 = 3 times and the 30-tick one 60 /
        // 30 = 2 times, while the listener with interval 0 never runs.
        panel.server.tick(60);
        assertEquals(3, Scripting.seen.get("t20").size());
        assertEquals(2, Scripting.seen.get("t30").size());
        assertNull(Scripting.seen.get("t0"));
        assertEquals("Tia LEATHER_HELMET 0.0", last("t20"));
        // The change made by node b's setcustomarmor shows in the helmet's inventory line.
        assertTrue(panel.run("inv Tia").contains("colour=1005"));
    }
}
