// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * An armour stand (what placed models stand on).
 */
public class ArmorStand extends LivingEntity {

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    @Override
    public double getWidth() {
        return 0.5;
    }

    @Override
    public double getHeight() {
        return 1.975;
    }
}
