// Working replacement of the core library's script interpreter, written from the plug-in's callers:
// runs the node graph of an EditorFile.
package com.meltador.crashcore.script;

import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Starting nodes are the nodes whose type is in the rules' listeners. run(type, args) starts each starting
 * node of that type with a fresh variable map: its outputs are the args, then its next nodes run in order.
 * A node whose type names a FunctionsManager function is called with its inputs resolved (a link gives the
 * linked node's output in this run, evaluating a linked function node on demand if it has not run yet) and
 * the Pins it returns become its outputs; then its next nodes run. Other node types only pass on to next.
 * An exception in a function is printed and stops that run only.
 */
public class CompiledScript {

    /**
     * Replaced as a whole by update, so a run in progress keeps the graph it started with.
     */
    protected List<Node> startingNodes = new ArrayList<>();

    public CompiledScript() {
    }

    public CompiledScript(CompiledScriptRules rules, EditorFile file) {
        update(rules, file);
    }

    public void update(CompiledScriptRules rules, EditorFile file) {
        Map<String, Node> compiled = new LinkedHashMap<>();
        for (Map.Entry<String, EditorNode> entry : file.nodes.entrySet()) {
            EditorNode editorNode = entry.getValue();
            String type = editorNode.type == null ? "" : editorNode.type;
            compiled.put(entry.getKey(), new Node(type, rules.listeners.contains(type)));
        }
        List<Node> starting = new ArrayList<>();
        for (Map.Entry<String, EditorNode> entry : file.nodes.entrySet()) {
            EditorNode editorNode = entry.getValue();
            Node node = compiled.get(entry.getKey());
            node.input = new Object[editorNode.inputs.size()];
            for (int i = 0; i < node.input.length; i++) {
                Object in = editorNode.inputs.get(i);
                if (node.starting) {
                    // a starting node's constants are read by the plug-in as text
                    node.input[i] = in instanceof EditorNode.Link ? null : new Data(in == null ? null : in.toString());
                } else if (in instanceof EditorNode.Link) {
                    EditorNode.Link link = (EditorNode.Link) in;
                    node.input[i] = new Link(compiled.get(link.node), link.output);
                } else if (in instanceof BigDecimal) {
                    node.input[i] = ((BigDecimal) in).doubleValue();
                } else {
                    node.input[i] = in;
                }
            }
            List<Node> next = new ArrayList<>();
            for (String id : editorNode.next) {
                Node target = compiled.get(id);
                if (target != null)
                    next.add(target);
            }
            node.next = next.toArray(new Node[0]);
            if (node.starting)
                starting.add(node);
        }
        startingNodes = starting;
    }

    public void run(String type, Object... args) {
        for (Node node : startingNodes) {
            if (node.type.equals(type)) {
                node.start(new HashMap<>(), args);
            }
        }
    }

    public static class Node {

        public String type;
        public Object[] input = new Object[0];
        private Node[] next = new Node[0];
        private final boolean starting;

        Node(String type, boolean starting) {
            this.type = type;
            this.starting = starting;
        }

        /**
         * Runs this starting node: its outputs are {@code data}, then its next nodes run in order.
         */
        public void start(HashMap<String, Object> vars, Object[] data) {
            Map<Node, Object[]> outputs = new HashMap<>();
            outputs.put(this, data == null ? new Object[0] : data);
            try {
                for (Node node : next) {
                    node.execute(vars, outputs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void execute(HashMap<String, Object> vars, Map<Node, Object[]> outputs) {
            evaluate(vars, outputs);
            for (Node node : next) {
                node.execute(vars, outputs);
            }
        }

        private void evaluate(HashMap<String, Object> vars, Map<Node, Object[]> outputs) {
            // set first, so a link cycle reads null instead of recursing
            outputs.put(this, new Object[0]);
            Function<Pins, Pins> function = FunctionsManager.functions.get(type);
            if (function == null)
                return;
            Object[] args = new Object[input.length];
            for (int i = 0; i < args.length; i++) {
                args[i] = resolve(input[i], vars, outputs);
            }
            Pins result = function.apply(new Pins(args));
            outputs.put(this, result == null || result.values == null ? new Object[0] : result.values);
        }

        private static Object resolve(Object in, HashMap<String, Object> vars, Map<Node, Object[]> outputs) {
            if (!(in instanceof Link))
                return in;
            Link link = (Link) in;
            if (link.node == null)
                return null;
            Object[] out = outputs.get(link.node);
            if (out == null) {
                link.node.evaluate(vars, outputs);
                out = outputs.get(link.node);
            }
            return link.output >= 0 && link.output < out.length ? out[link.output] : null;
        }
    }

    public static class Data {

        public String data;

        Data(String data) {
            this.data = data;
        }
    }

    private static class Link {

        private final Node node;
        private final int output;

        Link(Node node, int output) {
            this.node = node;
            this.output = output;
        }
    }
}
