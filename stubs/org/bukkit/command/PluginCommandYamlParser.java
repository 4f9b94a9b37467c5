// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Makes the commands a plug-in declares under "commands" in its plugin.yml.
 */
public class PluginCommandYamlParser {

    public static List<Command> parse(Plugin plugin) {
        List<Command> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> values = entry.getValue();
            if (values.get("description") != null) {
                command.setDescription(values.get("description").toString());
            }
            if (values.get("usage") != null) {
                command.setUsage(values.get("usage").toString());
            }
            if (values.get("permission") != null) {
                command.setPermission(values.get("permission").toString());
            }
            list.add(command);
        }
        return list;
    }
}
