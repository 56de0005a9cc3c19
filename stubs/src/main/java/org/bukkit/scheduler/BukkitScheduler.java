// Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: delayed tasks, 20 ticks to a second of
// wall-clock time, run by the console host when they fall due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Ignores the plugin argument; due tasks run, earliest first, only when runDueTasks is called, not
 * on Bukkit's tick loop.
 */
public class BukkitScheduler {
	private final Map<Integer, Runnable> tasks = new LinkedHashMap<Integer, Runnable>();
	private final Map<Integer, Long> dueTimes = new HashMap<Integer, Long>();
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long ticks) {
		tasks.put(++lastId, task);
		dueTimes.put(lastId, System.currentTimeMillis() + ticks * 50);
		return lastId;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
		dueTimes.remove(taskId);
	}

	public void runDueTasks() {
		List<Integer> due = new ArrayList<Integer>();
		for (Integer id : tasks.keySet())
			if (dueTimes.get(id) <= System.currentTimeMillis())
				due.add(id);
		due.sort((a, b) -> dueTimes.get(a).compareTo(dueTimes.get(b)));
		for (Integer id : due) {
			Runnable task = tasks.remove(id);
			dueTimes.remove(id);
			if (task != null)
				task.run();
		}
	}
}
