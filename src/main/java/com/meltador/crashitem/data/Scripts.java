/*
 * Holds the item scripts in two static maps keyed by UUID: the editor files and the compiled
 * scripts built from them against scriptRules. load reads every file from the plugin's scripts
 * folder and uses each file name as the UUID. It upgrades plain EditorFile objects to EditorFile2
 * and rewrites unprefixed listener node types before compiling. save and remove keep both maps and
 * the files on disk in step. getCompiledScript is the lookup for callers.
 */
package com.meltador.crashitem.data;

import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.editor.EditorNode;
import com.meltador.crashcore.script.CompiledScriptRules;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class Scripts {

    /**
     * Editor sources keyed by the same UUID as compiledScripts and as the file name on disk.
     */
    public static HashMap<UUID, EditorFile> scripts = new HashMap<>();
    public static HashMap<UUID, CompiledScript> compiledScripts = new HashMap<>();
    /**
     * Shared rules passed to every CompiledScript. The static block fills its listener list before
     * any load or save can use it.
     */
    public static CompiledScriptRules scriptRules = new CompiledScriptRules();

    static {

        // These prefixed names are the listener node types scripts may use. renameListeners maps
        // older unprefixed names onto exactly this set.
        scriptRules.listeners.add("item_leftinteract");
        scriptRules.listeners.add("item_rightinteract");
        scriptRules.listeners.add("item_dropclick");
        scriptRules.listeners.add("item_shiftaction");
        scriptRules.listeners.add("item_entityinteract");
        scriptRules.listeners.add("item_damageaction");
        scriptRules.listeners.add("item_breakaction");
        scriptRules.listeners.add("item_placeaction");
        scriptRules.listeners.add("item_consumeaction");
        scriptRules.listeners.add("item_breakitemaction");
        scriptRules.listeners.add("item_tickaction");
        scriptRules.listeners.add("item_pickupaction");
        scriptRules.listeners.add("item_clickinvaction");
        scriptRules.listeners.add("item_clickcursoraction");
        scriptRules.listeners.add("item_createaction");
        scriptRules.listeners.add("item_damagedaction");
        scriptRules.listeners.add("item_blockaction");
        scriptRules.listeners.add("item_swapitemaction");
        scriptRules.listeners.add("item_prepareanvilaction");


    }

    /**
     * Never returns null: an unknown UUID gets CompiledScript.NULL_SCRIPT, so callers can run it
     * without a check.
     */
    public static CompiledScript getCompiledScript(UUID uuid) {
        CompiledScript script = compiledScripts.get(uuid);
        if (script == null)
            script = CompiledScript.NULL_SCRIPT;
        return script;
    }

    public static void load() {
        File folder = new File(Main.INSTANCE.getDataFolder(), "scripts");
        if (!folder.exists())
            folder.mkdirs();
        for (File file : folder.listFiles()) {
            try {
                EditorFile editorFile = (EditorFile) SLAPI.load(file);
                // An older save loaded as a plain EditorFile is copied into a new EditorFile2, and
                // only its nodes are carried over.
                if (!(editorFile instanceof EditorFile2)) {
                    EditorFile2 newFile = new EditorFile2();
                    newFile.nodes = editorFile.nodes;
                    editorFile = newFile;
                }
                // A file name that is not a UUID throws before anything is stored, so that file is
                // skipped completely.
                UUID uuid = UUID.fromString(file.getName());
                Scripts.scripts.put(uuid, editorFile);
                // Renaming has to come before compiling, so the compiled script matches the
                // prefixed listener names in scriptRules.
                renameListeners(editorFile);
                compiledScripts.put(uuid, new CompiledScript(scriptRules, editorFile));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    public static void save(UUID uuid, EditorFile editorFile) {
        File folder = new File(Main.INSTANCE.getDataFolder(), "scripts");
        if (!folder.exists())
            folder.mkdirs();

        // Both maps are updated before the disk write, so a failed save still leaves the new
        // version live in memory.
        Scripts.scripts.put(uuid, editorFile);
        CompiledScript compiledScript = compiledScripts.get(uuid);
        if (compiledScript == null) {
            compiledScripts.put(uuid, new CompiledScript(scriptRules, editorFile));
        } else {
            // An existing compiled script is updated in place instead of being replaced in the
            // map.
            compiledScript.update(scriptRules, editorFile);
        }

        try {
            SLAPI.save(editorFile, new File(folder, uuid.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(UUID uuid) {
        scripts.remove(uuid);
        compiledScripts.remove(uuid);
        File folder = new File(Main.INSTANCE.getDataFolder(), "scripts");
        if (!folder.exists())
            folder.mkdirs();

        try {
            // File.delete reports failure through its return value, which is ignored here, so a
            // missing file is not an error.
            new File(folder, uuid.toString()).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // maps listener node types from older saves to their prefixed names
    private static void renameListeners(EditorFile editorFile) {
        // Types that are already prefixed or not in the list are left alone, so running this more
        // than once changes nothing further.
        for (EditorNode node : editorFile.nodes.values()) {
            if (node.type.equals("leftinteract")) {
                node.type = "item_leftinteract";
            } else if (node.type.equals("rightinteract")) {
                node.type = "item_rightinteract";
            } else if (node.type.equals("dropclick")) {
                node.type = "item_dropclick";
            } else if (node.type.equals("shiftaction")) {
                node.type = "item_shiftaction";
            } else if (node.type.equals("entityinteract")) {
                node.type = "item_entityinteract";
            } else if (node.type.equals("damageaction")) {
                node.type = "item_damageaction";
            } else if (node.type.equals("breakaction")) {
                node.type = "item_breakaction";
            } else if (node.type.equals("placeaction")) {
                node.type = "item_placeaction";
            } else if (node.type.equals("consumeaction")) {
                node.type = "item_consumeaction";
            } else if (node.type.equals("breakitemaction")) {
                node.type = "item_breakitemaction";
            } else if (node.type.equals("tickaction")) {
                node.type = "item_tickaction";
            } else if (node.type.equals("pickupaction")) {
                node.type = "item_pickupaction";
            } else if (node.type.equals("clickinvaction")) {
                node.type = "item_clickinvaction";
            } else if (node.type.equals("clickcursoraction")) {
                node.type = "item_clickcursoraction";
            } else if (node.type.equals("createaction")) {
                node.type = "item_createaction";
            } else if (node.type.equals("damagedaction")) {
                node.type = "item_damagedaction";
            } else if (node.type.equals("blockaction")) {
                node.type = "item_blockaction";
            } else if (node.type.equals("swapitemaction")) {
                node.type = "item_swapitemaction";
            } else if (node.type.equals("prepareanvilaction")) {
                node.type = "item_prepareanvilaction";
            }
        }
    }
}
