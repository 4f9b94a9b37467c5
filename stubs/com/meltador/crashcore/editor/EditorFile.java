// Working replacement of the core library's script editor file, written from the plug-in's callers.
package com.meltador.crashcore.editor;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A script as the editor sends it: its nodes by ID, in the order they came.
 */
public class EditorFile implements Serializable {

    private static final long serialVersionUID = 1L;

    public HashMap<String, EditorNode> nodes = new LinkedHashMap<>();

    /**
     * {"nodes": {"ID": {"type": "T", "inputs": [...], "next": [...]}, ...}}
     */
    public JsonObject serialize() {
        JsonObject nodesJson = new JsonObject();
        for (Map.Entry<String, EditorNode> entry : nodes.entrySet()) {
            nodesJson.add(entry.getKey(), entry.getValue().toJson());
        }
        JsonObject json = new JsonObject();
        json.add("nodes", nodesJson);
        return json;
    }
}
