package com.meltador.crashitem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltador.crashcore.script.FunctionsManager;
import com.meltador.crashcore.script.Vector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Test helpers for the script tests: scripts saved over the panel, and one recording script function. */
final class Scripting {

    static final UUID USER = UUID.randomUUID();
    /** Label of a record node, to what each of its runs was given. */
    static final Map<String, List<String>> seen = new ConcurrentHashMap<>();

    /**
     * The one test function, "record": its first input is a label, the others are written down in short
     * (player name, material, event class, block:type, vector x,y,z, ...).
     */
    static void addRecorder() {
        FunctionsManager.addFunction("record", pins -> {
            StringJoiner j = new StringJoiner(" ");
            for (int i = 1; i < pins.values.length; i++) {
                Object v = pins.values[i];
                j.add(v instanceof Player ? ((Player) v).getName() : v instanceof Entity ? "entity"
                        : v instanceof ItemStack ? ((ItemStack) v).getType().name() : v instanceof Event ? v.getClass().getSimpleName()
                        : v instanceof Block ? "block:" + ((Block) v).getType() : v instanceof Inventory ? "inv"
                        : v instanceof Vector ? (int) ((Vector) v).x + "," + (int) ((Vector) v).y + "," + (int) ((Vector) v).z
                        : String.valueOf(v));
            }
            seen.computeIfAbsent((String) pins.values[0], k -> new ArrayList<>()).add(j.toString());
            return pins;
        });
    }

    /** What the record node of that label was given last, or null. */
    static String last(String label) {
        List<String> l = seen.get(label);
        return l == null ? null : l.get(l.size() - 1);
    }

    /** Script nodes written with ' for ". */
    static JsonObject nodes(String text) {
        return JsonParser.parseString("{" + text.replace('\'', '"').replaceAll(",$", "") + "}").getAsJsonObject();
    }

    /**
     * Nodes that record all {@code n} outputs of a starting node of this type under its name and, if
     * {@code item} is not negative, set custom durability 50/100 with the type as lore on output {@code item}.
     */
    static String recorded(String type, String input, int n, int item) {
        StringBuilder in = new StringBuilder("'" + type + "'");
        for (int i = 0; i < n; i++)
            in.append(",{'node':'").append(type).append("','output':").append(i).append('}');
        return "'" + type + "':{'type':'" + type + "','inputs':[" + input + "],'next':['" + type + "r','" + type + "d']},'"
                + type + "r':{'type':'record','inputs':[" + in + "]},"
                + (item < 0 ? "" : "'" + type + "d':{'type':'customdurability','inputs':[{'node':'" + type + "','output':"
                        + item + "},100,50,0,'" + type + "']},");
    }

    /** Makes the next custom item over the panel (and sets its material if given); returns its script UUID. */
    static String newItem(Panel panel, int id, String material) throws InterruptedException {
        panel.request("iteminformation", Panel.json("id", id, "uuid", USER));
        String script = panel.reply("iteminformation").get("editlink").getAsString();
        if (material != null) {
            panel.info("itemdataproperties", Panel.json("uuid", USER, "data",
                    "{\"key\":\"" + id + "\",\"data\":[\"type:" + material + "\"]}"));
            panel.reply("iteminformation");
            panel.reply("iteminformation");
        }
        return script;
    }

    /** Saves the script over the panel's editor packet ("editoritems" or "editorguis"). */
    static void save(Panel panel, String editor, String script, String nodes) throws InterruptedException {
        panel.info(editor, Panel.json("id", script, "uuid", USER, "nodes", nodes(nodes)));
        assertEquals(script, panel.reply(editor).get("key").getAsString());
    }
}
