// Stand-in for Bukkit's org.bukkit.ChatColor: the colours the parts use, each written as its "§" code.
package org.bukkit;

public enum ChatColor {
	/**
	 * Bukkit has more colours than these five.
	 */
	DARK_RED('4'), GOLD('6'), GRAY('7'), RED('c'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
