// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the main thread, tick by tick. Tasks may be scheduled from any thread: a task
 * with delay d (0 counts as 1) scheduled after tick T runs in tick T + d; a timer then runs every
 * period ticks until cancelled. Tasks due in the same tick run in scheduling order.
 */
public class BukkitScheduler {

    private final ConcurrentLinkedQueue<BukkitTask> pending = new ConcurrentLinkedQueue<>();
    private final PriorityQueue<BukkitTask> queue = new PriorityQueue<>(
            Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(BukkitTask::getTaskId));
    private final AtomicInteger ids = new AtomicInteger(1);
    private volatile long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    /**
     * Runs the task after delay ticks, then every period ticks (a period below 1 runs it once).
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (task == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        BukkitTask t = new BukkitTask(ids.getAndIncrement(), plugin, task, currentTick + Math.max(1, delay), period);
        pending.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : allTasks()) {
            if (t.getOwner() == plugin) {
                t.cancel();
            }
        }
    }

    private List<BukkitTask> allTasks() {
        List<BukkitTask> all = new ArrayList<>(pending);
        synchronized (queue) {
            all.addAll(queue);
        }
        return all;
    }

    /**
     * Runs one tick on the main thread: every task due by that tick (what one throws is logged).
     */
    public void mainThreadHeartbeat(int currentTick) {
        this.currentTick = currentTick;
        while (true) {
            BukkitTask t;
            synchronized (queue) {
                for (BukkitTask p; (p = pending.poll()) != null; ) {
                    queue.add(p);
                }
                t = queue.peek();
                if (t == null || t.nextRun > currentTick) {
                    return;
                }
                queue.poll();
            }
            if (t.isCancelled()) {
                continue;
            }
            try {
                t.task.run();
            } catch (Throwable ex) {
                Bukkit.getLogger().log(Level.WARNING, "Task #" + t.getTaskId() + " for "
                        + t.getOwner().getDescription().getFullName() + " generated an exception", ex);
            }
            if (t.period > 0 && !t.isCancelled()) {
                t.nextRun = currentTick + t.period;
                synchronized (queue) {
                    queue.add(t);
                }
            }
        }
    }
}
