// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * An entity takes damage.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {

    private final double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.damage = damage;
    }

    public double getDamage() {
        return damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    /**
     * Where damage comes from.
     */
    public enum DamageCause {
        ENTITY_ATTACK,
        CUSTOM;
    }
}
