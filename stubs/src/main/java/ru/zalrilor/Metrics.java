// Stand-in for the plugin-statistics client (ru.zalrilor.Metrics). Its server is gone, so it sends
// nothing: start() only logs that it was started.
package ru.zalrilor;

import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public void start() {
		Logger.getLogger("Minecraft").info("[" + plugin.getName() + "] Metrics started, sending nothing");
	}
}
