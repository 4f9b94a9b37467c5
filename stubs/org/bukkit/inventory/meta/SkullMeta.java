// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

/**
 * The meta of a head: the profile whose skin it shows.
 */
public interface SkullMeta extends ItemMeta {

    /**
     * A copy of the owner profile, or null.
     */
    PlayerProfile getOwnerProfile();

    /**
     * Sets a copy of the profile as owner; null removes it. A profile with neither a name nor a
     * skin throws IllegalArgumentException.
     */
    void setOwnerProfile(PlayerProfile profile);

    @Override
    SkullMeta clone();
}
