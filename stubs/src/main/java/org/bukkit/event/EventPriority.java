// Stand-in for Bukkit's org.bukkit.event.EventPriority: handlers run from the first of these to the last.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit also has LOWEST, LOW and MONITOR.
	 */
	NORMAL, HIGH, HIGHEST
}
