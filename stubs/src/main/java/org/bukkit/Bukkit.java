// Stand-in for Bukkit's org.bukkit.Bukkit: the static way to the one server of the console host.
package org.bukkit;

import org.bukkit.command.CommandSender;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}
}
