/*
 * Extends CompletableFuture with steps that run on the Bukkit scheduler. Static factories start
 * work on the main thread or on an async worker, and the instance methods chain the next step onto
 * a chosen side once this future succeeds. Each step completes a fresh CustomFuture. An Exception
 * thrown by a step is logged and becomes an exceptional completion, and an upstream failure is
 * passed down the chain, so later steps are skipped.
 */
package fr.quariria.core.plugin.utils;

import fr.quariria.core.plugin.NPCorePlugin;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CustomFuture<T> extends CompletableFuture<T> {

    /**
     * Read once when the class loads, so NPCorePlugin.INSTANCE must already be set the first time
     * this class is used.
     */
    private final static JavaPlugin PLUGIN = NPCorePlugin.INSTANCE;

    public CustomFuture(T value) {
        super.complete(value);
    }

    public CustomFuture() {}

    public static <U> CustomFuture<U> completedFuture(U value) {
        return new CustomFuture<>(value);
    }

    /**
     * The supplier runs later on a Bukkit async worker, so the returned future is still pending
     * when this method returns.
     */
    public static <T> CustomFuture<T> supplyAsyncBukkit(Supplier<T> supplier) {
        CustomFuture<T> future = new CustomFuture<>();
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    T result = supplier.get();
                    future.complete(result);
                } catch (Exception e) {
                    Bukkit.getLogger().log(Level.SEVERE, "Error in CustomFuture runnable", e);
                    future.completeExceptionally(e);
                }
            }
        }.runTaskAsynchronously(PLUGIN);
        return future;
    }

    /**
     * runTask schedules the supplier on the main thread for a later tick, even when it is called
     * from the main thread.
     */
    public static <T> CustomFuture<T> supplySyncBukkit(Supplier<T> supplier) {
        CustomFuture<T> future = new CustomFuture<>();
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    T result = supplier.get();
                    future.complete(result);
                } catch (Exception e) {
                    Bukkit.getLogger().log(Level.SEVERE, "Error in CustomFuture runnable", e);
                    future.completeExceptionally(e);
                }
            }
        }.runTask(PLUGIN);
        return future;
    }

    public static CustomFuture<Void> runAsyncBukkit(Runnable runnable) {
        return supplyAsyncBukkit(() -> { runnable.run(); return null; });
    }

    public static CustomFuture<Void> runSyncBukkit(Runnable runnable) {
        return supplySyncBukkit(() -> { runnable.run(); return null; });
    }

    public <U> CustomFuture<U> bukkitAsync(Function<T, U> function) {
        CustomFuture<U> future = new CustomFuture<>();
        // The callback runs on whichever thread completes this future, or at once on the caller's
        // thread if this future is already done. The task runs inline when that thread is off the
        // main thread; otherwise it is moved to an async worker.
        this.thenAccept(prev -> {
            Runnable task = safeRunnable(function, prev, future);
            if (!Bukkit.isPrimaryThread()) {
                task.run();
            } else {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        task.run();
                    }
                }.runTaskAsynchronously(PLUGIN);
            }
        }).exceptionally(ex -> {
            // Reached when this future failed. CompletableFuture hands the exception over wrapped
            // in a CompletionException, and it is passed on in that form.
            Bukkit.getLogger().log(Level.SEVERE, "Error in CustomFuture runnable", ex);
            future.completeExceptionally(ex);
            return null;
        });
        return future;
    }

    public CustomFuture<Void> bukkitAsyncRun(Consumer<T> consumer) {
        return this.bukkitAsync(value -> { consumer.accept(value); return null; });
    }

    public <U> CustomFuture<U> bukkitSync(Function<T, U> function) {
        CustomFuture<U> future = new CustomFuture<>();
        this.thenAccept(prev -> {
            Runnable task = safeRunnable(function, prev, future);
            // Mirror of bukkitAsync: the task runs inline on the main thread, and is otherwise
            // scheduled there.
            if (Bukkit.isPrimaryThread()) {
                task.run();
            } else {
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        task.run();
                    }
                }.runTask(PLUGIN);
            }
        }).exceptionally(ex -> {
            Bukkit.getLogger().log(Level.SEVERE, "Error in CustomFuture runnable", ex);
            future.completeExceptionally(ex);
            return null;
        });
        return future;
    }

    public CustomFuture<Void> bukkitSyncRun(Consumer<T> consumer) {
        return this.bukkitSync(value -> { consumer.accept(value); return null; });
    }

    public <U> CustomFuture<U> thenComposeCustom(Function<T, CustomFuture<U>> function) {
        CustomFuture<U> future = new CustomFuture<>();
        this.thenAccept(prev -> {
            try {
                // If the function throws, or returns null so that whenComplete throws, the catch
                // below fails the outer future. Otherwise the outer future mirrors the inner one
                // whenever that completes.
                CustomFuture<U> nextFuture = function.apply(prev);
                nextFuture.whenComplete((result, throwable) -> {
                    if (throwable != null) {
                        Bukkit.getLogger().log(Level.SEVERE, "Error in CustomFuture runnable", throwable);
                        future.completeExceptionally(throwable);
                    } else {
                        future.complete(result);
                    }
                });
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        }).exceptionally(ex -> {
            future.completeExceptionally(ex);
            return null;
        });
        return future;
    }

    /**
     * Wraps one step so that its returned value, or any Exception it throws, completes the target
     * future.
     */
    private static <T, U> Runnable safeRunnable(Function<T, U> fn, T input, CustomFuture<U> future) {
        return () -> {
            try {
                U result = fn.apply(input);
                future.complete(result);
            } catch (Exception e) {
                Bukkit.getLogger().log(Level.SEVERE, "Error in CustomFuture runnable", e);
                future.completeExceptionally(e);
            }
        };
    }

    public static CustomFuture<Void> allOfCustom(List<CustomFuture<?>> futures) {
        CompletableFuture<?>[] all = futures.stream()
                .map(CompletableFuture::toCompletableFuture)
                .toArray(CompletableFuture[]::new);

        // allOf waits for every future, even after one has failed, and then fails with a
        // CompletionException. An empty list is already complete, so the result completes with
        // null at once.
        CompletableFuture<Void> combined = CompletableFuture.allOf(all);
        CustomFuture<Void> customFuture = new CustomFuture<>();

        combined.whenComplete((res, ex) -> {
            if (ex != null) {
                Bukkit.getLogger().log(Level.SEVERE, "Error in CustomFuture allOf", ex);
                customFuture.completeExceptionally(ex);
            } else {
                customFuture.complete(null);
            }
        });

        return customFuture;
    }
}
