// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.profile;

import java.net.URL;
import java.util.Objects;

/**
 * A profile's textures: only the skin URL. A plain class here (an interface in the real API).
 */
public class PlayerTextures {

    private URL skin;

    public URL getSkin() {
        return skin;
    }

    /**
     * Sets the skin URL; null clears it.
     */
    public void setSkin(URL skinUrl) {
        this.skin = skinUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlayerTextures)) {
            return false;
        }
        URL other = ((PlayerTextures) obj).skin;
        return Objects.equals(skin == null ? null : skin.toString(), other == null ? null : other.toString());
    }

    @Override
    public int hashCode() {
        return skin == null ? 0 : skin.toString().hashCode();
    }
}
