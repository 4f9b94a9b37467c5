// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/**
 * A player's item is about to take durability damage; cancelled, it takes none.
 */
public class PlayerItemDamageEvent extends PlayerEvent implements Cancellable {

    private final ItemStack item;
    private final int damage;
    private boolean cancel;

    public PlayerItemDamageEvent(Player player, ItemStack what, int damage) {
        super(player);
        this.item = what;
        this.damage = damage;
    }

    /**
     * The stack taking the damage (the stored one).
     */
    public ItemStack getItem() {
        return item;
    }

    public int getDamage() {
        return damage;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
