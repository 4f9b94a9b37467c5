// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;

/**
 * A player: messages sent to it print on the console as "[to NAME] message". Two players with
 * the same UUID are equal.
 */
public class Player extends HumanEntity {

    private final String displayName;
    private boolean sneaking;

    public Player(UUID uniqueId, String name, Location location) {
        super(uniqueId, name, EntityType.PLAYER, location);
        this.displayName = name;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + getName() + "] " + message);
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isOnline() {
        return Bukkit.getServer() != null && Bukkit.getServer().getPlayer(getUniqueId()) == this;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    /**
     * Sends the inventory to the client again (nothing to do here).
     */
    public void updateInventory() {
    }

    /**
     * Shows the effect to the players around (nothing to show here).
     */
    public void playEffect(EntityEffect type) {
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Player && ((Player) obj).getUniqueId().equals(getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }
}
