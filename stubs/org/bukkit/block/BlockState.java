// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.block;

import org.bukkit.Material;

/**
 * What a block was at one moment (a placed block's replaced state).
 */
public class BlockState {

    private final Material type;

    public BlockState(Block block) {
        this.type = block.getType();
    }

    public Material getType() {
        return type;
    }
}
