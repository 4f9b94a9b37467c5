// Working replacement of the core library's head textures, written from the plug-in's callers.
package com.meltador.crashcore.utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.profile.PlayerProfile;

public class SkullUtils {

    /**
     * A profile whose skin is the texture at {@code url}; the same URL always gives the same profile UUID.
     */
    public static PlayerProfile getSkullProfile(String url) throws MalformedURLException {
        URL skin = new URL(url);
        UUID uuid = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8));
        PlayerProfile profile = Bukkit.createPlayerProfile(uuid, null);
        profile.getTextures().setSkin(skin);
        return profile;
    }
}
