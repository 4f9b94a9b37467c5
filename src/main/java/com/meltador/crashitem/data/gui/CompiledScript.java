/*
 * Extends the core compiled script with a way to start only those entry nodes whose first input
 * equals a given string, as GuiListener does for buttons and GuiView does for show checks.
 */
package com.meltador.crashitem.data.gui;

import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.script.CompiledScriptRules;

import java.util.HashMap;

public class CompiledScript extends com.meltador.crashcore.script.CompiledScript {

	public static CompiledScript NULL_SCRIPT = new CompiledScript();

	public CompiledScript() {}
	
	public CompiledScript(CompiledScriptRules rules, EditorFile file) {
		super(rules, file);
	}

	public void runWithInput(String type, String input, Object[] data) {
		// Each starting node of the given type must have a Data first input; its text is compared
		// exactly, and every match is started with a new empty HashMap and the same data array.
		for (Node node : startingNodes) {
			if (node.type.equals(type)) {
				String dat = ((Data) node.input[0]).data;
				if (dat.equals(input))
					node.start(new HashMap<>(), data);
			}
		}
	}
}
