// Stand-in server: the main thread (one tick every 50 ms running queued, delayed and repeating tasks) and the async pool.
package fr.quariria.standin;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler implements BukkitScheduler {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);

    private final Logger logger;
    private final Object lock = new Object();
    private final PriorityQueue<Task> queue = new PriorityQueue<>(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
    private final ArrayDeque<Runnable> immediate = new ArrayDeque<>();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger asyncActive = new AtomicInteger();
    private final AtomicInteger asyncThreads = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread - " + asyncThreads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private final Thread mainThread;
    private volatile long currentTick;
    private volatile boolean running = true;

    Scheduler(Logger logger) {
        this.logger = logger;
        this.mainThread = new Thread(this::loop, "Server thread");
        this.mainThread.setDaemon(true);
    }

    void start() { mainThread.start(); }

    public boolean isMainThread() { return Thread.currentThread() == mainThread; }

    public long currentTick() { return currentTick; }

    private void loop() {
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (running) {
            Runnable job;
            while ((job = pollImmediate()) != null) job.run();
            long now = System.nanoTime();
            if (now >= nextTick) {
                tick();
                nextTick = Math.max(nextTick + TICK_NANOS, now);
                continue;
            }
            synchronized (lock) {
                if (immediate.isEmpty() && running) {
                    try {
                        lock.wait(Math.max(1, TimeUnit.NANOSECONDS.toMillis(nextTick - now)));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private Runnable pollImmediate() {
        synchronized (lock) {
            return immediate.poll();
        }
    }

    private void tick() {
        long tick;
        synchronized (lock) {
            tick = ++currentTick;
            lock.notifyAll();
        }
        while (true) {
            Task task;
            synchronized (lock) {
                task = queue.peek();
                if (task == null || task.nextRun > tick) break;
                queue.poll();
            }
            if (task.cancelled) {
                tasks.remove(task.id);
                continue;
            }
            task.execute();
            synchronized (lock) {
                if (task.period > 0 && !task.cancelled) {
                    task.nextRun = tick + task.period;
                    queue.add(task);
                } else {
                    tasks.remove(task.id);
                }
            }
        }
    }

    /** Runs the work on the main thread (at once when called there) and waits for its result. */
    public <T> T callOnMain(Callable<T> work) {
        if (isMainThread()) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        synchronized (lock) {
            if (!running) throw new IllegalStateException("The stand-in server is stopped");
            immediate.add(() -> {
                try {
                    future.complete(work.call());
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                }
            });
            lock.notifyAll();
        }
        try {
            return future.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (TimeoutException e) {
            throw new IllegalStateException("The main thread did not run the work within 60 s", e);
        }
    }

    /** Blocks (off the main thread) until n more ticks have run. */
    public void waitTicks(long n) {
        if (isMainThread()) throw new IllegalStateException("waitTicks would block the main thread");
        synchronized (lock) {
            long target = currentTick + n;
            while (currentTick < target && running) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** True when no work is waiting for the main thread's next tick and the async pool is idle (timers don't count). */
    private boolean isQuiet() {
        synchronized (lock) {
            if (!immediate.isEmpty() || asyncActive.get() > 0) return false;
            for (Task task : queue) {
                if (!task.cancelled && task.period <= 0 && task.nextRun <= currentTick + 1) return false;
            }
            return true;
        }
    }

    /** Waits until quiet over two ticks in a row; false on timeout. */
    public boolean settle(long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        int quietTicks = 0;
        while (quietTicks < 2) {
            if (System.currentTimeMillis() > deadline || !running) return false;
            waitTicks(1);
            quietTicks = isQuiet() ? quietTicks + 1 : 0;
        }
        return true;
    }

    void stop() {
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
        if (!isMainThread()) {
            try {
                mainThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
        // A disabled plug-in gets an IllegalStateException here, while CraftBukkit's scheduler
        // throws IllegalPluginAccessException with this same message.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, period);
        tasks.put(task.id, task);
        if (sync) {
            synchronized (lock) {
                task.nextRun = currentTick + Math.max(1, delay);
                queue.add(task);
            }
        } else {
            asyncActive.incrementAndGet();
            try {
                async.execute(() -> {
                    try {
                        if (!task.cancelled) task.execute();
                    } finally {
                        tasks.remove(task.id);
                        asyncActive.decrementAndGet();
                    }
                });
            } catch (RuntimeException e) {
                asyncActive.decrementAndGet();
                throw e;
            }
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, -1); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, -1); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below 1, negative ones included, becomes 1 here, so the task repeats every
        // tick; CraftBukkit turns a period of 0 into 1 but makes a negative period a one-shot
        // task.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0, -1); }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        runTask(plugin, future);
        return future;
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null) task.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void execute() {
            try {
                runnable.run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Plugin " + owner.getDescription().getFullName()
                        + " generated an exception while executing task " + id, t);
            }
        }

        @Override
        public int getTaskId() { return id; }

        @Override
        public Plugin getOwner() { return owner; }

        @Override
        public boolean isSync() { return sync; }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            if (sync) {
                synchronized (lock) {
                    queue.remove(this);
                }
            }
            tasks.remove(id);
        }
    }
}
