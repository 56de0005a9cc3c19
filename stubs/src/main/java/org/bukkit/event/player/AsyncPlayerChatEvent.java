// Stand-in for Bukkit's org.bukkit.event.player.AsyncPlayerChatEvent: a player's chat line, fired first.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
	public AsyncPlayerChatEvent(Player player, String message) {
		super(player, message);
	}
}
