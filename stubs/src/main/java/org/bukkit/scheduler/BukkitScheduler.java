// Stand-in for the Bukkit API: runs plug-in tasks on the server's main thread.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** Queues the task for the main thread, after the current event. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(task);
    }

    /** Called by the server: runs the queued tasks, and those they queue. */
    public void runPending() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
