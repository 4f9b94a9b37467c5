/*
 * Starts the server on a fresh folder with the plug-in, checks that the command, event listeners,
 * panel request handlers and data folders are in place, then saves item 0 under a new name. It
 * stops, empties the item registry and ID counter, and starts again on the same folder. Only what
 * was written to disk can then bring back item 0's name and a counter of 1.
 */
package com.meltador.crashitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashitem.data.Items;
import com.meltador.crashitem.data.gui.GuiListener;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the stand-in server with the plug-in as the start command does. */
public class BootTest {

    /**
     * JUnit gives this field a new empty directory for the test, so both starts below use the same
     * folder and no other test sees it.
     */
    @TempDir
    Path folder;

    @Test
    public void pluginEnablesAndKeepsItsDataAcrossStarts() {
        StandInServer server = StandInServer.start(folder.toFile(), false);
        try {
            PluginCommand command = Main.INSTANCE.getCommand("crashitem");
            assertTrue(command.getExecutor() instanceof CrashItemCommand);
            assertTrue(command.getTabCompleter() instanceof CrashItemCommand);

            // Only the class of each registered listener is kept, so the checks below just ask
            // that one listener of each kind was registered.
            List<Class<?>> listeners = HandlerList.getRegisteredListeners(Main.INSTANCE).stream()
                    .map(RegisteredListener::getListener).map(Listener::getClass).collect(Collectors.toList());
            assertTrue(listeners.contains(ItemListener.class));
            assertTrue(listeners.contains(GuiListener.class));

            // Each name must be a key of the shared request-listener map once the plug-in is
            // enabled; the name doubles as the failure message.
            for (String name : new String[] { "customitemslist", "iteminformation", "itemrecipe", "editoritems",
                    "guiinformation", "emoteinformation", "vanillaitemrecipe", "loottableinformation" })
                assertTrue(ConnectionClientHandler.requestPacketListeners.containsKey(name), name);

            File data = Main.INSTANCE.getDataFolder();
            for (String dir : new String[] { "items", "scripts", "gui_scripts", "guis", "vanillaitems", "emotes", "loottables" })
                assertTrue(new File(data, dir).isDirectory(), dir);
            assertTrue(new File(data, "iddata.dat").isFile());
            // The name is changed after the item exists, so the second start can only see it if
            // the save below wrote it to the folder.
            Items.getItem(0, UUID.randomUUID()).data.name = "Kept";
            Items.items.get(0).save();
        } finally {
            server.stop();
        }

        // A new process starts with empty registries: the second start reads them from the folder.
        Items.items.clear();
        Items.idCounter = 0;
        server = StandInServer.start(folder.toFile(), false);
        try {
            assertEquals("Kept", Items.items.get(0).data.name);
            // Item 0 was the only item created, so the counter read back must be 1.
            assertEquals(1, Items.idCounter);
        } finally {
            server.stop();
        }
    }
}
