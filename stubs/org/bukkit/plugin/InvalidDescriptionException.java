// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.plugin;

/**
 * A plugin.yml that cannot be read or lacks a required key.
 */
public class InvalidDescriptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidDescriptionException(String message) {
        super(message);
    }
}
