// Stand-in for the PermissionsEx plugin (ru.tehkode.permissions.bukkit.PermissionsEx), which the host's
// --pex installs as a loaded plugin named PermissionsEx.
package ru.tehkode.permissions.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx implements Plugin {

	public String getName() {
		return "PermissionsEx";
	}

	public static PermissionUser getUser(Player player) {
		return new PermissionUser(player);
	}
}
