// Stand-in for the Bukkit API's BukkitScheduler: runs tasks by ticks, on the thread that calls tick().
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<>();
	private long currentTick;

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return runTaskTimer(plugin, task, delay, 0);
	}

	/** Runs the task after delay ticks, then every period ticks; a period below 1 runs it once. */
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		// Period 0 runs once here; the server repeats it every tick.
		BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + delay, period);
		tasks.add(scheduled);
		return scheduled;
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.owner == plugin);
	}

	/** One server tick: runs every task that is due. */
	public void tick() {
		currentTick++;
		for (BukkitTask task : new ArrayList<>(tasks)) {
			if (task.nextRun <= currentTick) {
				if (task.period > 0) {
					task.nextRun += task.period;
				} else {
					tasks.remove(task);
				}
				try {
					task.task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
