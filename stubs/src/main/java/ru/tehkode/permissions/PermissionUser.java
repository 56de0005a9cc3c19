// Stand-in for PermissionsEx's ru.tehkode.permissions.PermissionUser: a player's nodes, as the host granted them.
package ru.tehkode.permissions;

import org.bukkit.entity.Player;

public class PermissionUser {
	private final Player player;

	public PermissionUser(Player player) {
		this.player = player;
	}

	/**
	 * Here a node set to false still counts as had; PermissionsEx would deny it.
	 */
	public boolean has(String permission) {
		return player.isPermissionSet(permission);
	}
}
