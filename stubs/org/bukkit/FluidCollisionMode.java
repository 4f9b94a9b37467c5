// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

/**
 * How a ray trace treats fluids (the stand-in's world has none).
 */
public enum FluidCollisionMode {
    NEVER,
    SOURCE_ONLY,
    ALWAYS;
}
