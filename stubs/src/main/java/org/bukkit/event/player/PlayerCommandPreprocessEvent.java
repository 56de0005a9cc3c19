// Stand-in for Bukkit's org.bukkit.event.player.PlayerCommandPreprocessEvent: a player's command line, fired before the command runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {
	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player, message);
	}
}
