// Working replacement of the core library's current script editor file format, written from the plug-in's
// callers.
package com.meltador.crashcore.editor;

import com.meltador.crashcore.net.ConnectionClientHandler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class EditorFile2 extends EditorFile {

    private static final long serialVersionUID = 1L;

    /**
     * Reads the "nodes" of an editor's info object, given as a JSON object or as a string holding one. No
     * "nodes" gives an empty script.
     */
    public static EditorFile2 deserialize(JsonObject info) {
        EditorFile2 file = new EditorFile2();
        JsonElement nodes = info.get("nodes");
        if (nodes == null || nodes.isJsonNull())
            return file;
        if (nodes.isJsonPrimitive())
            nodes = JsonParser.parseString(nodes.getAsString());
        for (Map.Entry<String, JsonElement> entry : nodes.getAsJsonObject().entrySet()) {
            file.nodes.put(entry.getKey(), EditorNode.fromJson(entry.getValue().getAsJsonObject()));
        }
        return file;
    }

    /**
     * Tells the editor under {@code name} that the script {@code key} was saved: {"type":"saved","key":key}.
     */
    public static void sendSavedSuccess(String name, String key) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "saved");
        json.addProperty("key", key);
        ConnectionClientHandler.sendInfoPacket(name, json);
    }
}
