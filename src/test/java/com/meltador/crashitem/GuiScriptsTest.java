/*
 * One server is shared by the whole class: setup creates two items, emote 0, a loot table "gems"
 * that gives item 1, and GUI 0 with elements, buttons, show conditions and a node script. Item 0's
 * script opens that GUI in three ways and also sets an anvil result. Each test joins its own
 * player, triggers the item and reads the printed GUI. Scripting's record nodes store strings per
 * key, which last() reads back. The server and records outlive single tests, so each test uses a
 * new player name and the records are cleared before each one.
 */
package com.meltador.crashitem;

import static com.meltador.crashitem.Scripting.last;
import static com.meltador.crashitem.Scripting.recorded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A custom GUI made and opened from an item script, its own script's listeners, what its elements show, and
 * the plug-in's script functions seen in their effect.
 */
public class GuiScriptsTest {

    /**
     * Static, so the one folder lasts as long as the shared server started in start().
     */
    @TempDir
    static Path folder;
    static Panel panel;
    /**
     * The name-based UUID an offline-mode server gives the player joined under that name; the
     * left-click branch passes it as page data, so the data equals that player's UUID.
     */
    static final String PAT = UUID.nameUUIDFromBytes("OfflinePlayer:Pat".getBytes(StandardCharsets.UTF_8)).toString();

    @BeforeAll
    static void start() throws Exception {
        panel = new Panel(folder.toFile());
        Scripting.addRecorder();
        // Item 0 receives the opener script saved at the end of setup; item 1 is what the loot
        // table and the customitem element hand out.
        String opener = Scripting.newItem(panel, 0, null);
        Scripting.newItem(panel, 1, null);
        panel.request("emoteinformation", Panel.json("id", 0, "uuid", Scripting.USER));
        panel.reply("emoteinformation");
        panel.request("customloottableslist", Panel.json("sessionid", 1, "text", ""));
        String link = panel.reply("customloottableslist").get("createlink").getAsString();
        // The new table's ID is the last path segment of its create link.
        String table = link.substring(link.lastIndexOf('/') + 1);
        panel.request("loottableinformation", Panel.json("id", table));
        panel.reply("loottableinformation");
        // the loot table "gems" gives one custom item 1
        panel.info("loottableinformation", Panel.json("type", "edit", "id", table, "data", JsonParser.parseString(
                "{'name':'gems','pools':[{'rolls':1,'entries':[{'item':'1','weight':1,'functions':[]}]}]}".replace('\'', '"'))));
        panel.reply("loottableinformation");

        panel.request("guiinformation", Panel.json("id", "0"));
        String gui = panel.reply("guiinformation").get("editlink").getAsString();
        // Stone sits in slot 0 under the hold button. Item 1 shows in slot 8 only for page data
        // matching page*, and the apple only with permission shop.vip. The bread and paper depend
        // on the show scripts "hide" and "keep". The buy button carries data "gem" on slot 5 and
        // sell covers slots 6 and 7.
        panel.info("guiinformation", Panel.json("type", "elements", "id", "0", "elements", ("["
                + "{'type':'vanillaitem','itemtype':'stone','amount':'2','name':'&aRock','slot':[0]},"
                + "{'type':'customitem','id':'1','amount':'1','slot':[8],'show_type':'pagedata','show_data':'page*'},"
                + "{'type':'vanillaitem','itemtype':'apple','amount':'1','name':'VIP','slot':[2],'show_type':'perm','show_data':'shop.vip'},"
                + "{'type':'vanillaitem','itemtype':'bread','amount':'1','name':'Hid','slot':[3],'show_type':'script','show_data':'hide'},"
                + "{'type':'vanillaitem','itemtype':'paper','amount':'1','name':'Kept','slot':[4],'show_type':'script','show_data':'keep'},"
                + "{'type':'button','id':'buy','data':'gem','slot':[5]},{'type':'button','id':'sell','slot':[6,7]},{'type':'button','id':'hold','slot':[0]}]").replace('\'', '"')));
        // Create and buy both give the gems table into the GUI, and buy and sell record the
        // clicked slot and the button data. The "hide" show event is cancelled while "keep" only
        // records, and the hold button cancels its click.
        Scripting.save(panel, "editorguis", gui, recorded("cig_createaction", "", 2, -1)
                + "'cig_createactiond':{'type':'giveloottable','inputs':['gems',{'node':'cig_createaction','output':0}]},"
                + recorded("cig_openaction", "", 4, -1) + recorded("cig_clickslotaction", "", 8, -1)
                + recorded("cig_closeaction", "", 3, -1)
                + "'b':{'type':'cig_clickbuttonaction','inputs':['buy'],'next':['b1','b2']},"
                + "'b1':{'type':'giveloottable','inputs':['gems',{'node':'b','output':6}]},"
                + "'b2':{'type':'record','inputs':['buy',{'node':'b','output':3},{'node':'b','output':8}]},"
                + "'s':{'type':'cig_clickbuttonaction','inputs':['sell'],'next':['s1']},"
                + "'s1':{'type':'record','inputs':['sell',{'node':'s','output':3},{'node':'s','output':8}]},"
                + "'h':{'type':'cig_showevent','inputs':['hide'],'next':['h1']},'h1':{'type':'cancelevent','inputs':[{'node':'h','output':2}]},"
                + "'c':{'type':'cig_clickbuttonaction','inputs':['hold'],'next':['c1']},'c1':{'type':'cancelevent','inputs':[{'node':'c','output':1}]},"
                + "'k':{'type':'cig_showevent','inputs':['keep'],'next':['k1']},"
                + "'k1':{'type':'record','inputs':['keep',{'node':'k','output':0},{'node':'k','output':1}]}");

        // right click in the air: the shop with page data "page2"; left click in the air: data Pat's UUID;
        // swap: the shop titled with emote 0; anvil: two more of the same custom item
        Scripting.save(panel, "editoritems", opener, "'r':{'type':'item_rightinteract','next':['r1']},"
                + "'r1':{'type':'custominventorydata','inputs':['&6Shop',0,'page2'],'next':['r2']},"
                + "'r2':{'type':'openinventory','inputs':[{'node':'r','output':0},{'node':'r1','output':0}]},"
                + "'l':{'type':'item_leftinteract','next':['l1']},"
                + "'l1':{'type':'custominventorydata','inputs':['Vip',0,'" + PAT + "'],'next':['l2']},"
                + "'l2':{'type':'openinventory','inputs':[{'node':'l','output':0},{'node':'l1','output':0}]},"
                + "'e':{'type':'item_swapitemaction','next':['e1']},'e1':{'type':'emotecharacter','inputs':[0],'next':['e2']},"
                + "'e2':{'type':'custominventory','inputs':[{'node':'e1','output':0},0],'next':['e3']},"
                + "'e3':{'type':'openinventory','inputs':[{'node':'e','output':0},{'node':'e2','output':0}]},"
                + "'a':{'type':'item_prepareanvilaction','next':['a1']},"
                + "'a1':{'type':'getcrashitemid','inputs':[{'node':'a','output':0}],'next':['a2']},"
                + "'a2':{'type':'newcrashitem','inputs':[{'node':'a1','output':0},2],'next':['a3']},"
                + "'a3':{'type':'setanvilresult','inputs':[{'node':'a','output':3},{'node':'a2','output':0},5,false]}");
    }

    @BeforeEach
    void forget() {
        // last() reads these records, so clearing them stops one test's record from answering
        // another test's check.
        Scripting.seen.clear();
    }

    @AfterAll
    static void stop() throws Exception {
        panel.close();
    }

    /** A player holding the opener who clicks as given and gets the open GUI printed. */
    static String open(String name, String click) {
        panel.run("join " + name);
        panel.run("crashitem 0 1 " + name);
        panel.run("interact " + name + " " + click);
        return panel.run("open " + name);
    }

    @Test
    public void itemScriptOpensTheGuiWhoseCreateAndOpenRunAndWhoseElementsAreDrawn() {
        String out = open("Gus", "right_click_air");
        // Right click opens "&6Shop" with data page2; slot 0 shows the stone under its translated
        // name.
        assertTrue(out.startsWith("title: §6Shop\n0: STONE x2 name=\"§aRock\"\n"), out);
        // one custom item from the create script's loot table, and the customitem element
        assertTrue(out.contains("\n1: DIAMOND_SWORD x1 name=\"§r\" modeldata=101 ")
                && out.contains("\n8: DIAMOND_SWORD x1 name=\"§r\" modeldata=101 "), out);
        // The create record holds the inventory and its data; the open record adds the player and
        // the event in front.
        assertEquals("inv page2", last("cig_createaction"));
        assertEquals("Gus InventoryOpenEvent inv page2", last("cig_openaction"));
    }

    @Test
    public void clicksRunSlotActionAndOnlyTheButtonsOnTheClickedSlot() {
        open("Cid", "right_click_air");
        // Slot 5 has only the buy button: the slot action sees no item (null), slot 5.0, an empty
        // cursor and a left click, and buy records slot and data "gem".
        panel.run("click Cid 5");
        assertEquals("Cid InventoryClickEvent null 5.0 AIR LEFT inv page2", last("cig_clickslotaction"));
        assertEquals("5.0 gem", last("buy"));
        // Sell sits on slots 6 and 7, so a click on 5 must not run it.
        assertNull(last("sell"));
        // The bought item lands in slot 2: stone and the create action's item fill 0 and 1, and
        // slot 2's apple is not shown without permission.
        assertTrue(panel.run("open Cid").contains("\n2: DIAMOND_SWORD x1 name=\"§r\" modeldata=101 "));
        panel.run("click Cid 7");
        assertEquals("7.0 null", last("sell"));
        // Clicking slot 7 ran only sell; buy still has its one record from slot 5.
        assertEquals(1, Scripting.seen.get("buy").size());
        // the player's own slots come 100 up
        panel.run("click Cid 0 own");
        // The clicked item here is the opener itself, in the player's slot 0.
        assertEquals("Cid InventoryClickEvent DIAMOND_SWORD 100.0 AIR LEFT inv page2", last("cig_clickslotaction"));
        // the hold button's script cancels the click: the stone stays in the GUI
        assertTrue(panel.run("click Cid 0").contains("): cancelled"));
        assertTrue(panel.run("open Cid").contains("\n0: STONE x2 "));
    }

    @Test
    public void closeRunsClose() {
        open("Cleo", "right_click_air");
        panel.run("close Cleo");
        // The close record holds the player, the inventory and its data.
        assertEquals("Cleo inv page2", last("cig_closeaction"));
    }

    @Test
    public void permPageDataAndScriptDecideWhichElementsShow() {
        // The left-click branch sets page data to the player's UUID and grants no shop.vip.
        String out = open("Pat", "left_click_air");
        assertTrue(out.contains("0: STONE"), out);
        assertFalse(out.contains("APPLE"), out);
        // Slot 8's customitem needs data matching page*, which a UUID does not.
        assertFalse(out.contains("\n8: "), out);
        assertFalse(out.contains("BREAD"), out);
        assertTrue(out.contains("4: PAPER x1 name=\"Kept\""), out);
        // The keep show script ran and recorded the inventory and the UUID data.
        assertEquals("inv " + PAT, last("keep"));
        panel.run("perm Pat shop.vip");
        // Opening again after the grant draws the apple, so permission shows are checked when the
        // GUI opens.
        panel.run("interact Pat left_click_air");
        assertTrue(panel.run("open Pat").contains("2: APPLE x1 name=\"VIP\""));
    }

    @Test
    public void customInventoryTitledWithAnEmoteCharacter() {
        // Swapping runs the branch that titles the GUI with emote 0's character and passes no page
        // data.
        panel.run("join Eli");
        panel.run("crashitem 0 1 Eli");
        panel.run("swap Eli");
        String out = panel.run("open Eli");
        assertTrue(out.startsWith("title: " + Character.toString(62698) + "\n0: STONE"), out);
        // data "" is no page the customitem element matches
        assertFalse(out.contains("\n8: "), out);
    }

    @Test
    public void anvilResultIsTwoMoreOfTheSameCustomItem() {
        panel.run("join Ann");
        panel.run("crashitem 0 1 Ann");
        // The prepare-anvil branch reads the left item's ID, makes 2 of that item and sets them as
        // the result, so the result is item 0 again: model data 100 and key crashitems 0.
        String out = panel.run("anvil Ann 0 1 X");
        assertTrue(out.contains("result: DIAMOND_SWORD x2 name=\"§r\" modeldata=100 ") && out.contains("crashcore:crashitems=0}"), out);
    }
}
