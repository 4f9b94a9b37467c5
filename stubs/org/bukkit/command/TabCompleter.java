// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.command;

import java.util.List;

/**
 * Suggests the next argument of a command; null means online player names.
 */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
