/*
 * Wraps a compiled script from the shared library and scans its starting nodes by type. The
 * item_tickaction nodes are fired when a tick counter divides evenly by their interval.
 */
package com.meltador.crashitem.data;

import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.script.CompiledScriptRules;

import java.util.HashMap;

public class CompiledScript extends com.meltador.crashcore.script.CompiledScript {
	
	/**
	 * A shared instance created with the no-argument constructor.
	 */
	public static CompiledScript NULL_SCRIPT = new CompiledScript();
	
	public CompiledScript() {}
	
	public CompiledScript(CompiledScriptRules rules, EditorFile file) {
		super(rules, file);
	}
	
	/**
	 * An item_tickaction fires when timer is a multiple of its first input, truncated to int. Interval
	 * 20 fires at 0, 20 and 40. Interval 0 never fires here.
	 */
	public void tick(int timer, Object... data) {
		for (Node n: startingNodes) {
			if (n.type.equals("item_tickaction")) {
				// The node's first input is read as a Double and truncated, so an interval of 20.7
				// becomes 20.
				int m = Double.valueOf(((Data) n.input[0]).data).intValue();
				if (m != 0 && timer%m == 0) {
					n.start(new HashMap<>(), data);
				}
			}
		}
	}
	
	public boolean has(String type) {
		for (Node n: startingNodes) {
			if (n.type.equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reports whether any tick node would match this timer. An interval of 0 counts as a match
	 * here.
	 */
	public boolean hasTicks(int timer) {
		for (Node n: startingNodes) {
			if (n.type.equals("item_tickaction")) {
				int m = Double.valueOf(((Data) n.input[0]).data).intValue();
				if (m == 0 || timer%m == 0) {
					return true;
				}
			}
		}
		return false;
	}

}
