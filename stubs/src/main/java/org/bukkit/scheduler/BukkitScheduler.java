// Stand-in for the Bukkit API's scheduler: tasks run on ticks that the console (20 a second) or a test advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs the task on the tick after the delay, then every period ticks until it is cancelled. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, -1); }

    /** Runs the given number of ticks, each task that is due in the order it was scheduled. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            for (BukkitTask task : new ArrayList<>(tasks)) {
                if (task.isCancelled() || task.nextTick > currentTick) continue;
                // A throwing task stops the tick here; Bukkit logs and goes on.
                task.task.run();
                if (task.period < 0) task.cancel();
                else task.nextTick = currentTick + task.period;
            }
            tasks.removeIf(BukkitTask::isCancelled);
            currentTick++;
        }
    }
}
