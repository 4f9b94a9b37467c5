// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.plugin;

/**
 * A plug-in that cannot be made (its main class missing or failing).
 */
public class InvalidPluginException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidPluginException(Throwable cause) {
        super(cause);
    }

    public InvalidPluginException(String message) {
        super(message);
    }
}
