// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

/**
 * The meta of leather armour: its dye colour.
 */
public interface LeatherArmorMeta extends ItemMeta {

    /**
     * The colour, the default leather colour (0xA06540) if none is set.
     */
    Color getColor();

    /**
     * Sets the colour; null restores the default leather colour.
     */
    void setColor(Color color);

    @Override
    LeatherArmorMeta clone();
}
