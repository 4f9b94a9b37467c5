/*
 * Keeps GUI scripts in two static maps keyed by UUID, one for editor files and one for their
 * compiled forms, and mirrors each script as one file per id in a "gui_scripts" data folder. load
 * fills both maps from disk, save replaces one entry and rewrites its file, and remove drops the
 * entry and deletes its file. All compiles share scriptRules, whose listener names the static
 * block registers first.
 */
package com.meltador.crashitem.data.gui;

import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.script.CompiledScriptRules;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.Main;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class Scripts {

	public static HashMap<UUID, EditorFile> scripts = new HashMap<UUID, EditorFile>();
	public static HashMap<UUID, CompiledScript> compiledScripts = new HashMap<UUID, CompiledScript>();
	
	public static CompiledScriptRules scriptRules = new CompiledScriptRules();
	
	static {
		Scripts.scriptRules.listeners.add("cig_clickslotaction");
		Scripts.scriptRules.listeners.add("cig_clickbuttonaction");
		Scripts.scriptRules.listeners.add("cig_createaction");
		Scripts.scriptRules.listeners.add("cig_openaction");
		Scripts.scriptRules.listeners.add("cig_closeaction");
		Scripts.scriptRules.listeners.add("cig_showevent");
	}
	
	/**
	 * Returns CompiledScript.NULL_SCRIPT instead of null for an unknown id, so callers can use the
	 * result without a null check.
	 */
	public static CompiledScript getCompiledScript( UUID scriptid ) {
		CompiledScript script = compiledScripts.get(scriptid);
		if ( script == null ) {
			script = CompiledScript.NULL_SCRIPT;
		}
		return script;
	}
	
	public static void load() {
		File file = new File(Main.INSTANCE.getDataFolder(), "gui_scripts");
		if (!file.exists()) {
			file.mkdirs();
		}
		for ( File f : file.listFiles() ) {
			try {
				EditorFile element = (EditorFile)SLAPI.load(f);
				// Files stored as a plain EditorFile are rebuilt as EditorFile2, carrying over
				// only their nodes.
				if ( !(element instanceof EditorFile2) ) {
					EditorFile2 element2 = new EditorFile2();
					element2.nodes = element.nodes;
					element = element2;
				}
				
				// A file name that isn't a UUID throws here; the error is printed and loading goes
				// on with the next file.
				UUID id = UUID.fromString(f.getName());
				scripts.put(id, element);
				compiledScripts.put(id, new CompiledScript(scriptRules, element));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void save( UUID scriptid, EditorFile element ) {
		
		File file = new File(Main.INSTANCE.getDataFolder(), "gui_scripts");
		if (!file.exists()) {
			file.mkdirs();
		}
		scripts.put(scriptid, element);
		// The existing compiled object is updated in place; a new one is made only the first time
		// an id is saved.
		CompiledScript script = compiledScripts.get(scriptid);
		if ( script == null ) {
			compiledScripts.put(scriptid, new CompiledScript(scriptRules, element));
		} else {
			script.update(scriptRules, element);
		}
		
		try {
			SLAPI.save(element, new File(file, scriptid.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void remove( UUID scriptid ) {
		scripts.remove(scriptid);
		compiledScripts.remove(scriptid);
		
		File file = new File(Main.INSTANCE.getDataFolder(), "gui_scripts");
		if (!file.exists()) {
			file.mkdirs();
		}
		try {	
			new File(file, scriptid.toString()).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
