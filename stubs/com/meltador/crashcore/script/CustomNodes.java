// Working replacement of the core library's editor node list, written from the plug-in's callers.
package com.meltador.crashcore.script;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomNodes {

    /**
     * Adds "customnodes": [every registered function name, sorted] to an editor reply.
     */
    public static void addCustomNodes(JsonObject json) {
        List<String> names = new ArrayList<>(FunctionsManager.functions.keySet());
        Collections.sort(names);
        JsonArray array = new JsonArray();
        for (String name : names) {
            array.add(name);
        }
        json.add("customnodes", array);
    }
}
