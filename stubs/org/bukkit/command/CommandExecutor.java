// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.command;

/**
 * Runs a command; false makes the server send the command's usage.
 */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
