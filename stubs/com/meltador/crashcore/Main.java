// Working replacement of the core library's plug-in class, written from the plug-in's callers.
package com.meltador.crashcore;

import com.meltador.crashcore.net.ConnectionClientHandler;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    public static Main INSTANCE;

    /**
     * Stays null: nothing here or in any setting sets it, so the plug-in's free limits stay in force.
     */
    public static Object upgrade;

    @Override
    public void onLoad() {
        INSTANCE = this;
    }

    @Override
    public void onEnable() {
        INSTANCE = this;
        try {
            ConnectionClientHandler.start(getDataFolder(), getLogger());
        } catch (IOException e) {
            getLogger().severe("Could not read the panel settings: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        ConnectionClientHandler.stop();
    }
}
