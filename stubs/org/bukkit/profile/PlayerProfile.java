// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.profile;

import java.util.Objects;
import java.util.UUID;

/**
 * A player's profile (UUID, name, textures), as put on a head. A plain class here (an interface
 * in the real API); Bukkit.createPlayerProfile(uuid, name) returns new PlayerProfile(uuid, name).
 */
public class PlayerProfile {

    private final UUID uniqueId;
    private final String name;
    private final PlayerTextures textures = new PlayerTextures();

    /**
     * Either the UUID or a non-blank name is required.
     */
    public PlayerProfile(UUID uuid, String name) {
        if (uuid == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("uniqueId is null or name is blank");
        }
        this.uniqueId = uuid;
        this.name = name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    /**
     * The profile's own textures: changing them changes the profile.
     */
    public PlayerTextures getTextures() {
        return textures;
    }

    /**
     * Copies the given textures into this profile; null clears them.
     */
    public void setTextures(PlayerTextures textures) {
        this.textures.setSkin(textures == null ? null : textures.getSkin());
    }

    @Override
    public PlayerProfile clone() {
        PlayerProfile copy = new PlayerProfile(uniqueId, name);
        copy.setTextures(textures);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlayerProfile)) {
            return false;
        }
        PlayerProfile other = (PlayerProfile) obj;
        return Objects.equals(uniqueId, other.uniqueId) && Objects.equals(name, other.name)
                && textures.equals(other.textures);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, textures);
    }

    @Override
    public String toString() {
        return "PlayerProfile{uniqueId=" + uniqueId + ", name=" + name + ", skin=" + textures.getSkin() + "}";
    }
}
