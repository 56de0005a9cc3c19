// Stand-in for Bukkit's org.bukkit.entity.Player: a player of the console host, whose doings it prints.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> nodes = new HashSet<String>();
	private boolean op;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("[to " + name + "] " + message);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** The host's "perm NAME NODE": grants the node to this player. */
	public void grant(String node) {
		nodes.add(node);
	}

	public boolean isPermissionSet(String node) {
		return nodes.contains(node);
	}

	public boolean hasPermission(String node) {
		return op || isPermissionSet(node);
	}

	public void setBanned(boolean banned) {
		Bukkit.getServer().checkMainThread("player ban");
		if (banned)
			Bukkit.getServer().print(name + " was banned");
	}

	public void kickPlayer(String reason) {
		Bukkit.getServer().checkMainThread("player kick");
		Bukkit.getServer().print(name + " was kicked: " + reason);
		Bukkit.getServer().quit(this);
	}

	/**
	 * Unlike Bukkit, which throws for health below 0 or above the maximum, this stub accepts any
	 * value and only prints a death at 0 or less.
	 */
	public void setHealth(int health) {
		Bukkit.getServer().checkMainThread("player health change");
		if (health <= 0)
			Bukkit.getServer().print(name + " died");
	}
}
