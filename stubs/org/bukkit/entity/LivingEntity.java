// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

/**
 * An entity with eyes and equipment.
 */
public class LivingEntity extends Entity {

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    protected LivingEntity(UUID uniqueId, EntityType type, Location location) {
        super(uniqueId, type, location);
    }

    public double getEyeHeight() {
        return getHeight() * 0.85;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    public EntityEquipment getEquipment() {
        return null;
    }
}
