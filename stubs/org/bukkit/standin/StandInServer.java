// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The stand-in server with its console. It loads the core plug-in ("CrashCore", class
 * com.meltador.crashcore.Main), then the plug-in of the plugin.yml on the class path; calls
 * onLoad for both, then onEnable for both. One main thread runs the ticks (20 a second when
 * auto-ticking; by hand otherwise) and every console line. Everything a console line prints on the
 * main thread is also returned by {@link #run(String)}.
 */
public class StandInServer extends Server {

    private static final long TICK_NANOS = 50_000_000L;

    private final File folder;
    private final boolean autoTick;
    private final Console console = new Console(this);
    private final LinkedBlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<>();
    /** Players who ever joined, by lower-case name; a rejoining player gets its state back. */
    private final Map<String, Player> knownPlayers = new HashMap<>();
    private final List<Plugin> loaded = new ArrayList<>();
    private volatile boolean running;
    private volatile Thread mainThread;
    private int currentTick;
    private Plugin plugin;

    private PrintStream originalOut;
    private PrintStream originalErr;
    private volatile Thread captureThread;
    private volatile ByteArrayOutputStream capture;

    private StandInServer(File folder, boolean autoTick) {
        this.folder = folder;
        this.autoTick = autoTick;
    }

    /**
     * Starts the server in args[0] (default "server") ticking by itself, then runs each line of
     * standard input as a console line until "stop" or the end of the input, and exits.
     */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "server");
        StandInServer server = start(folder, true);
        System.out.println("Stand-in server started in " + folder.getPath()
                + "; type a verb (join, inv, interact, click, open, recipes, entities, tick, ..., stop) or a command");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            if (!line.isBlank()) {
                server.run(line);
            }
        }
        server.stop();
        System.exit(0);
    }

    /**
     * Sets up a server in the folder (made if missing) and loads and enables the plug-ins. With
     * autoTick a main thread of its own ticks 20 times a second; without, the calling thread is the
     * main thread and only {@link #tick(int)} ticks.
     */
    public static StandInServer start(File folder, boolean autoTick) {
        if (Bukkit.getServer() != null) {
            throw new IllegalStateException("A server is already running; stop it first");
        }
        folder.mkdirs();
        StandInServer server = new StandInServer(folder, autoTick);
        server.installOutput();
        Bukkit.setServer(server);
        server.running = true;
        try {
            if (autoTick) {
                FutureTask<Void> setup = new FutureTask<>(server::setup, null);
                Thread thread = new Thread(() -> {
                    setup.run();
                    server.loop();
                }, "Server thread");
                server.mainThread = thread;
                thread.start();
                setup.get();
            } else {
                server.mainThread = Thread.currentThread();
                server.setup();
            }
        } catch (Throwable t) {
            server.running = false;
            server.clear();
            Throwable cause = t instanceof ExecutionException && t.getCause() != null ? t.getCause() : t;
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
        return server;
    }

    /**
     * Runs one console line (a verb, or a server command run as the console) on the main thread
     * and returns what it printed there (also printed on standard output).
     */
    public String run(String line) {
        return onMainThread(() -> execute(line));
    }

    /**
     * Runs n ticks on the main thread now.
     */
    public void tick(int n) {
        onMainThread(() -> {
            runTicks(n);
            return null;
        });
    }

    /**
     * Disables the plug-ins (ours first, then the core) and clears the server, its listeners,
     * tasks and recipes, so another server can start in this JVM. Nothing if already stopped.
     */
    public void stop() {
        if (!running) {
            return;
        }
        onMainThread(() -> {
            shutdown();
            return null;
        });
        Thread thread = mainThread;
        if (autoTick && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- runtime used by the console

    World world() {
        return world;
    }

    /** The plug-in of plugin.yml. */
    Plugin plugin() {
        return plugin;
    }

    int currentTick() {
        return currentTick;
    }

    /** A player who joined before (online or not), by name in any case. */
    Player knownPlayer(String name) {
        return knownPlayers.get(name.toLowerCase(Locale.ROOT));
    }

    void addPlayer(Player player) {
        knownPlayers.put(player.getName().toLowerCase(Locale.ROOT), player);
        players.put(player.getUniqueId(), player);
        world.addEntity(player);
    }

    void removePlayer(Player player) {
        players.remove(player.getUniqueId());
        world.removeEntity(player);
    }

    void runTicks(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            scheduler.mainThreadHeartbeat(currentTick);
        }
    }

    /**
     * Disables the plug-ins in reverse loading order, then clears everything (main thread).
     */
    void shutdown() {
        if (!running) {
            return;
        }
        System.out.println("Stopping the server");
        List<Plugin> reversed = new ArrayList<>(loaded);
        Collections.reverse(reversed);
        for (Plugin p : reversed) {
            logger.info("[" + p.getName() + "] Disabling " + p.getDescription().getFullName());
            pluginManager.disablePlugin(p);
        }
        running = false;
        clear();
    }

    // ---- inside

    private void setup() {
        addDefaultRecipes();
        File plugins = new File(folder, "plugins");
        try {
            load(new PluginDescriptionFile("CrashCore", "1.0", "com.meltador.crashcore.Main"), plugins);
            PluginDescriptionFile description;
            try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
                if (in == null) {
                    throw new IllegalStateException("No plugin.yml on the class path");
                }
                description = new PluginDescriptionFile(in);
            }
            for (String dependency : description.getDepend()) {
                if (pluginManager.getPlugin(dependency) == null) {
                    throw new IllegalStateException("Unknown dependency " + dependency + " of " + description.getName());
                }
            }
            plugin = load(description, plugins);
            for (Command command : PluginCommandYamlParser.parse(plugin)) {
                commands.put(command.getName().toLowerCase(Locale.ROOT), (PluginCommand) command);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the plug-ins: " + e, e);
        }
        for (Plugin p : loaded) {
            logger.info("[" + p.getName() + "] Loading " + p.getDescription().getFullName());
            try {
                p.onLoad();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Error initializing " + p.getDescription().getFullName(), t);
            }
        }
        for (Plugin p : loaded) {
            logger.info("[" + p.getName() + "] Enabling " + p.getDescription().getFullName());
            pluginManager.enablePlugin(p);
        }
        logger.info("Done");
    }

    /**
     * A few of the game's own recipes ("minecraft" namespace), registered at start as a real server does.
     */
    private void addDefaultRecipes() {
        ShapedRecipe stick = new ShapedRecipe(NamespacedKey.minecraft("stick"), new ItemStack(Material.STICK, 4));
        stick.shape("a", "a");
        stick.setIngredient('a', new RecipeChoice.MaterialChoice(Material.OAK_PLANKS, Material.SPRUCE_PLANKS, Material.BIRCH_PLANKS));
        addRecipe(stick);
        ShapelessRecipe planks = new ShapelessRecipe(NamespacedKey.minecraft("oak_planks"), new ItemStack(Material.OAK_PLANKS, 4));
        planks.addIngredient(Material.OAK_LOG);
        addRecipe(planks);
        addRecipe(new FurnaceRecipe(NamespacedKey.minecraft("iron_ingot_from_smelting_iron_ore"), new ItemStack(Material.IRON_INGOT),
                new RecipeChoice.MaterialChoice(Material.IRON_ORE), 0.7f, 200));
        addRecipe(new FurnaceRecipe(NamespacedKey.minecraft("iron_ingot_from_smelting_raw_iron"), new ItemStack(Material.IRON_INGOT),
                new RecipeChoice.MaterialChoice(Material.RAW_IRON), 0.7f, 200));
    }

    private Plugin load(PluginDescriptionFile description, File plugins) throws Exception {
        Plugin p = pluginManager.loadPlugin(description, new File(plugins, description.getName()));
        loaded.add(p);
        return p;
    }

    /**
     * The main thread: ticks every 50 ms, running the lines and jobs handed to it in between.
     */
    private void loop() {
        long next = System.nanoTime() + TICK_NANOS;
        while (running) {
            long now = System.nanoTime();
            if (now >= next) {
                try {
                    runTicks(1);
                } catch (Throwable t) {
                    logger.log(Level.SEVERE, "Exception in tick " + currentTick, t);
                }
                next += TICK_NANOS;
                if (System.nanoTime() - next > 20 * TICK_NANOS) {
                    next = System.nanoTime() + TICK_NANOS;
                }
                continue;
            }
            try {
                Runnable job = mainQueue.poll(next - now, TimeUnit.NANOSECONDS);
                if (job != null) {
                    job.run();
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        for (Runnable job; (job = mainQueue.poll()) != null; ) {
            job.run();
        }
    }

    /**
     * Runs the job on the main thread (directly when called there or when ticking by hand) and
     * gives its result.
     */
    private <T> T onMainThread(Callable<T> job) {
        if (!running) {
            throw new IllegalStateException("The server is stopped");
        }
        try {
            if (!autoTick || Thread.currentThread() == mainThread) {
                return job.call();
            }
            FutureTask<T> task = new FutureTask<>(job);
            mainQueue.add(task);
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a console line, capturing what this thread prints meanwhile.
     */
    private String execute(String line) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Thread previousThread = captureThread;
        ByteArrayOutputStream previous = capture;
        captureThread = Thread.currentThread();
        capture = buffer;
        try {
            console.execute(line);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        } finally {
            System.out.flush();
            System.err.flush();
            capture = previous;
            captureThread = previousThread;
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Standard output and error go on as before; what the capturing thread prints is also kept.
     */
    private void installOutput() {
        originalOut = System.out;
        originalErr = System.err;
        System.setOut(new PrintStream(new Tee(originalOut), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new Tee(originalErr), true, StandardCharsets.UTF_8));
    }

    private void clear() {
        HandlerList.unregisterAll();
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
        if (originalOut != null) {
            System.out.flush();
            System.err.flush();
            System.setOut(originalOut);
            System.setErr(originalErr);
        }
    }

    private final class Tee extends OutputStream {

        private final OutputStream out;

        Tee(OutputStream out) {
            this.out = out;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            ByteArrayOutputStream c = capture;
            if (c != null && Thread.currentThread() == captureThread) {
                c.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            ByteArrayOutputStream c = capture;
            if (c != null && Thread.currentThread() == captureThread) {
                c.write(b, off, len);
            }
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }
    }

    /** Offline-mode UUID of a player name. */
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
