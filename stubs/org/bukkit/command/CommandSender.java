// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

/**
 * Who runs a command: the console or a player.
 */
public interface CommandSender extends Permissible {

    void sendMessage(String message);

    String getName();
}
