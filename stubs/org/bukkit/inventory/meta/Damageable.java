// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory.meta;

/**
 * An item meta with damage (used durability). Every meta of the stand-in is Damageable.
 */
public interface Damageable extends ItemMeta {

    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);

    @Override
    Damageable clone();
}
