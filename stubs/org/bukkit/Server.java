// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server's state and services: plug-ins, scheduler, the one world, online players, recipes,
 * commands. The console ({@code org.bukkit.standin.StandInServer}) extends it.
 */
public class Server {

    protected final PluginManager pluginManager = new PluginManager();
    protected final BukkitScheduler scheduler = new BukkitScheduler();
    protected final World world = new World("world");
    /** Online players by UUID, in joining order. */
    protected final Map<UUID, Player> players = new LinkedHashMap<>();
    protected final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    /** Commands by lower-case name. */
    protected final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    protected final ItemFactory itemFactory = new ItemFactory();
    protected final ConsoleCommandSender console = new ConsoleCommandSender();
    protected final Logger logger = Logger.getAnonymousLogger();

    protected Server() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringBuilder b = new StringBuilder("[").append(record.getLevel().getName()).append("] ");
                b.append(record.getMessage());
                System.out.println(b);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        logger.setLevel(Level.ALL);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players.values()));
    }

    /**
     * The player of exactly that name (any case), else the online player whose name starts with
     * it (any case) and is the shortest such name; null if none.
     */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player p : players.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int d = p.getName().length() - lower.length();
                if (d < delta) {
                    found = p;
                    delta = d;
                }
            }
        }
        return found;
    }

    public Player getPlayerExact(String name) {
        for (Player p : players.values()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    /**
     * A chest-like inventory; the size must be a multiple of 9 from 9 to 54.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new Inventory(owner, InventoryType.CHEST, size, title);
    }

    /**
     * Keeps the recipe under its key. A key already there is refused with IllegalStateException,
     * as the real server does; a recipe without a key is refused with false.
     */
    public boolean addRecipe(Recipe recipe) {
        if (!(recipe instanceof Keyed)) {
            return false;
        }
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        recipes.put(key, recipe);
        return true;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    /**
     * Every recipe whose result has the type of the given stack.
     */
    public List<Recipe> getRecipesFor(ItemStack result) {
        List<Recipe> list = new ArrayList<>();
        for (Recipe r : recipes.values()) {
            if (r.getResult() != null && r.getResult().getType() == result.getType()) {
                list.add(r);
            }
        }
        return list;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public Iterator<Recipe> recipeIterator() {
        return recipes.values().iterator();
    }

    /**
     * Material tags of the "blocks" and "items" registries: {@code minecraft:NAME} holds every
     * material whose name ends in {@code _NAME} or in its singular (a trailing s dropped); a tag
     * with no material, another namespace, registry or class gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Keyed> Tag<T> getTag(String registry, NamespacedKey tag, Class<T> clazz) {
        if (clazz != Material.class || !NamespacedKey.MINECRAFT.equals(tag.getNamespace())
                || !("blocks".equals(registry) || "items".equals(registry))) {
            return null;
        }
        String name = "_" + tag.getKey().toUpperCase(Locale.ROOT);
        String singular = name.endsWith("S") ? name.substring(0, name.length() - 1) : name;
        Set<Material> values = new LinkedHashSet<>();
        for (Material m : Material.values()) {
            if (m.name().endsWith(name) || m.name().endsWith(singular)) {
                values.add(m);
            }
        }
        if (values.isEmpty()) {
            return null;
        }
        Set<Material> fixed = Collections.unmodifiableSet(values);
        return (Tag<T>) new Tag<Material>() {
            @Override
            public boolean isTagged(Material item) {
                return fixed.contains(item);
            }

            @Override
            public Set<Material> getValues() {
                return fixed;
            }

            @Override
            public NamespacedKey getKey() {
                return tag;
            }
        };
    }

    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("uniqueId is null and name is null or blank");
        }
        return new PlayerProfile(uniqueId, name);
    }

    public Logger getLogger() {
        return logger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs a command line (no leading slash) as the sender. An unknown command tells the sender
     * so; an exception in the command is logged and the sender told.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        try {
            command.execute(sender, label, args);
            return true;
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin "
                    + command.getPlugin().getName(), t);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }
}
