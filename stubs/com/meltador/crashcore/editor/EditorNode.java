// Working replacement of the core library's script editor node, written from the plug-in's callers.
package com.meltador.crashcore.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One node of a script: {"type": "T", "inputs": [CONSTANT or {"node":"ID","output":K}], "next": ["ID", ...]}.
 * A constant input is kept as a String, a BigDecimal (the number as written), a Boolean or null; a link as a
 * Link.
 */
public class EditorNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;
    public ArrayList<Object> inputs = new ArrayList<>();
    public ArrayList<String> next = new ArrayList<>();

    /**
     * An input taken from output number {@code output} of node {@code node}.
     */
    public static class Link implements Serializable {

        private static final long serialVersionUID = 1L;

        public String node;
        public int output;

        public Link(String node, int output) {
            this.node = node;
            this.output = output;
        }
    }

    static EditorNode fromJson(JsonObject json) {
        EditorNode node = new EditorNode();
        node.type = json.has("type") ? json.get("type").getAsString() : "";
        if (json.has("inputs") && json.get("inputs").isJsonArray()) {
            for (JsonElement input : json.getAsJsonArray("inputs")) {
                node.inputs.add(inputFromJson(input));
            }
        }
        if (json.has("next") && json.get("next").isJsonArray()) {
            for (JsonElement id : json.getAsJsonArray("next")) {
                node.next.add(id.getAsString());
            }
        }
        return node;
    }

    private static Object inputFromJson(JsonElement input) {
        if (input == null || input.isJsonNull())
            return null;
        if (input.isJsonObject() && input.getAsJsonObject().has("node")) {
            JsonObject link = input.getAsJsonObject();
            int output = link.has("output") ? link.get("output").getAsInt() : 0;
            return new Link(link.get("node").getAsString(), output);
        }
        if (input.isJsonPrimitive()) {
            JsonPrimitive primitive = input.getAsJsonPrimitive();
            if (primitive.isBoolean())
                return primitive.getAsBoolean();
            if (primitive.isNumber())
                return new BigDecimal(primitive.getAsString());
            return primitive.getAsString();
        }
        // any other object or array constant is kept as its JSON text
        return input.toString();
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        JsonArray inputArray = new JsonArray();
        for (Object input : inputs) {
            if (input == null) {
                inputArray.add(JsonNull.INSTANCE);
            } else if (input instanceof Link) {
                Link link = (Link) input;
                JsonObject linkJson = new JsonObject();
                linkJson.addProperty("node", link.node);
                linkJson.addProperty("output", link.output);
                inputArray.add(linkJson);
            } else if (input instanceof Number) {
                inputArray.add((Number) input);
            } else if (input instanceof Boolean) {
                inputArray.add((Boolean) input);
            } else {
                inputArray.add(input.toString());
            }
        }
        json.add("inputs", inputArray);
        JsonArray nextArray = new JsonArray();
        for (String id : next) {
            nextArray.add(id);
        }
        json.add("next", nextArray);
        return json;
    }
}
