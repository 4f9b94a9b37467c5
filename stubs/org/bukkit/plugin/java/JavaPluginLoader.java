// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Makes Java plug-ins from their main class on the class path, and enables and disables them.
 */
public final class JavaPluginLoader {

    /**
     * Makes the description's main class (a JavaPlugin with a no-argument constructor) and gives
     * it the description and data folder.
     */
    public Plugin loadPlugin(PluginDescriptionFile description, File dataFolder) throws InvalidPluginException {
        JavaPlugin plugin;
        try {
            Class<? extends JavaPlugin> main = Class.forName(description.getMain()).asSubclass(JavaPlugin.class);
            plugin = main.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new InvalidPluginException("Cannot find main class '" + description.getMain() + "'");
        } catch (ClassCastException e) {
            throw new InvalidPluginException("main class '" + description.getMain() + "' does not extend JavaPlugin");
        } catch (ReflectiveOperationException e) {
            throw new InvalidPluginException(e);
        }
        plugin.init(description, dataFolder);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }
}
