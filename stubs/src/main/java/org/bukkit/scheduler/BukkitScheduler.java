// Stand-in for the Bukkit API (no server can be had here): tasks run on the server's ticks; async tasks on other threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * A task with delay d (0 counts as 1) runs on the d-th tick after it was scheduled, whichever thread scheduled it;
 * a timer then runs every period ticks (at least 1). Async tasks start at once on a pool thread.
 */
public class BukkitScheduler {

    private static final Logger LOGGER = Logger.getLogger("StandInServer");

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger asyncThreads = new AtomicInteger(1);
    private final Map<Integer, Task> active = new LinkedHashMap<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in Scheduler Thread - " + asyncThreads.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = register(new Task(plugin, runnable, false, 0, -1));
        async.execute(() -> {
            try {
                if (!task.cancelled) {
                    runnable.run();
                }
            } catch (Throwable e) {
                LOGGER.log(Level.WARNING, "Plugin " + plugin.getName() + " generated an exception while executing task " + task.id, e);
            } finally {
                synchronized (this) {
                    active.remove(task.id);
                }
            }
        });
        return task;
    }

    public synchronized void cancelTask(int taskId) {
        Task task = active.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    /** Stand-in host only: cancels every task of the plugin. */
    public synchronized void cancelTasks(Plugin plugin) {
        for (Task task : new ArrayList<>(active.values())) {
            if (task.owner == plugin) {
                cancelTask(task.id);
            }
        }
    }

    /** Stand-in host only: one server tick; runs the sync tasks that are due, in the order they were due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        long tick;
        synchronized (this) {
            tick = ++currentTick;
            for (Task task : active.values()) {
                if (task.sync && task.nextRun <= tick) {
                    due.add(task);
                }
            }
        }
        due.sort(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (Throwable e) {
                LOGGER.log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName() + " generated an exception", e);
            }
            synchronized (this) {
                if (task.period > 0 && !task.cancelled) {
                    task.nextRun = tick + task.period;
                } else {
                    active.remove(task.id);
                }
            }
        }
    }

    /** Stand-in host only: lets running async tasks finish (a few seconds at most). */
    public void shutdown() {
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, true, delay, period);
        return register(task);
    }

    private synchronized Task register(Task task) {
        if (task.owner == null || !task.owner.isEnabled()) {
            // In Bukkit a null plugin fails with IllegalArgumentException and a disabled one with
            // IllegalPluginAccessException, not IllegalStateException. This stub throws
            // IllegalStateException for both, so code that catches the Bukkit types will not catch
            // these.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        task.nextRun = currentTick + Math.max(1, task.delay);
        active.put(task.id, task);
        return task;
    }

    private final class Task implements BukkitTask {

        final int id = nextId.getAndIncrement();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long delay;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.delay = delay;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
