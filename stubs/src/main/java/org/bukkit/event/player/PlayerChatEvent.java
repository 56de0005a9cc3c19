// Stand-in for Bukkit's org.bukkit.event.player.PlayerChatEvent: a player's chat line, fired after AsyncPlayerChatEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChatEvent extends PlayerEvent {
	public PlayerChatEvent(Player player, String message) {
		super(player, message);
	}
}
