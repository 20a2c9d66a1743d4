// Stand-in for the Paper server's scheduler: tasks run in order as ticks pass.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick, sequence;

    StandInScheduler(StandInServer server) { this.server = server; }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, Math.max(1, period)); }

    /** A task runs on the next tick at the earliest, as on a server whose current tick is under way. */
    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period, sequence++);
        tasks.add(task);
        return task;
    }

    /** Each tick runs the tasks due by then, earliest due first, then in the order they were scheduled. */
    void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task; (task = next()) != null; ) {
                if (task.period > 0) task.due += task.period;
                else tasks.remove(task);
                try {
                    task.runnable.run();
                } catch (RuntimeException exception) {
                    server.error("a scheduled task", exception);
                }
            }
        }
    }

    private Task next() {
        tasks.removeIf(task -> task.cancelled);
        return tasks.stream().filter(task -> task.due <= currentTick).min(Comparator.comparingLong((Task task) -> task.due).thenComparingLong(task -> task.order)).orElse(null);
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period, order;
        private long due;
        private boolean cancelled;

        Task(Runnable runnable, long due, long period, long order) {
            this.runnable = runnable; this.due = due; this.period = period; this.order = order;
        }

        @Override public void cancel() { cancelled = true; }
    }
}
