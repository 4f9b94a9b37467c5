/*
 * Checks that a script saved through the panel still runs after a restart. The first session saves
 * the script and uses the item, then the static registries are cleared and a second panel over the
 * same folder must load the script from disk.
 */
package com.meltador.crashitem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashitem.data.Items;
import com.meltador.crashitem.data.Scripts;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Item scripts saved over the panel load again on the next start; old listener names are renamed on load. */
public class ScriptReloadTest {

    @TempDir
    Path folder;

    @Test
    public void savedScriptsLoadAgainAndOldListenerNamesAreRenamed() throws Exception {
        Panel panel = new Panel(folder.toFile());
        try {
            // Two chains: a right click sets the lore "old" through node 2, and a left click sets
            // "kept" through node 4.
            Scripting.save(panel, "editoritems", Scripting.newItem(panel, 0, null),
                    "'1':{'type':'rightinteract','next':['2']},"
                    + "'2':{'type':'customdurability','inputs':[{'node':'1','output':2},100,40,0,'old']},"
                    + "'3':{'type':'item_leftinteract','next':['4']},"
                    + "'4':{'type':'customdurability','inputs':[{'node':'3','output':2},100,90,0,'kept']}");
            panel.run("join Steve op");
            panel.run("crashitem 0 1 Steve");
            panel.run("interact Steve left_click_air");
            panel.run("interact Steve right_click_air");
            // saving does not rename: the old name starts nothing yet
            assertTrue(panel.run("inv Steve").contains("lore=[\"kept\"]"));
        } finally {
            panel.close();
        }
        // a new process starts with empty registries
        Items.items.clear();
        // Resetting the counter lets the reloaded item get id 0 again, so "crashitem 0" below
        // names the same item.
        Items.idCounter = 0;
        Scripts.scripts.clear();
        Scripts.compiledScripts.clear();
        // Uses the same folder, so only what the first session wrote there can bring the script
        // back.
        panel = new Panel(folder.toFile());
        try {
            panel.run("join Steve op");
            panel.run("crashitem 0 1 Steve");
            panel.run("interact Steve left_click_air");
            assertTrue(panel.run("inv Steve").contains("lore=[\"kept\"]"));
            // After the reload, the right-click chain now runs and overwrites the lore.
            panel.run("interact Steve right_click_air");
            assertTrue(panel.run("inv Steve").contains("lore=[\"old\"]"));
        } finally {
            panel.close();
        }
    }
}
