// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SURVIVAL,
    ADVENTURE,
    SPECTATOR;
}
