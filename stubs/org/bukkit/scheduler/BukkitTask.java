// Stand-in of the Bukkit API for the plug-in's build and runs: not the real server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * A scheduled task.
 */
public class BukkitTask {

    private final int taskId;
    private final Plugin owner;
    final Runnable task;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(int taskId, Plugin owner, Runnable task, long nextRun, long period) {
        this.taskId = taskId;
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
