// Working replacement of the core library's script compile rules, written from the plug-in's callers.
package com.meltador.crashcore.script;

import java.util.HashSet;
import java.util.Set;

public class CompiledScriptRules {

    /**
     * Node types that start a run; nodes of these types are a script's starting nodes.
     */
    public Set<String> listeners = new HashSet<>();
}
