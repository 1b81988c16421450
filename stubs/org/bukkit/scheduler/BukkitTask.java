// Stand-in for the Bukkit API's BukkitTask: a task waiting in the BukkitScheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
	final Plugin owner;
	final Runnable task;
	final long period;
	long nextRun;

	BukkitTask(Plugin owner, Runnable task, long nextRun, long period) {
		this.owner = owner;
		this.task = task;
		this.nextRun = nextRun;
		this.period = period;
	}
}
