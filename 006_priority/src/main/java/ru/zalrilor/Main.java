package ru.zalrilor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

import ru.zalrilor.priority.Async;

/**
 * The part's start. Copies the bundled files on the first start, loads Config and hands each chat
 * message to Async.onChat. Warnings and mutes are kept in warnings.yml under Players.<name>.
 */
public class Main extends JavaPlugin {
	/**
	 * AsyncPlayerChatEvent is fired off the server's thread, so anything Async.onChat does to a
	 * player must wait for a scheduled task.
	 */
	public static final Logger _log = Logger.getLogger("Minecraft");
	public static Main instanse;

	public Main() {
		instanse = this;
	}

	public void onEnable() {
		getDataFolder().mkdirs();
		// An existing file is never overwritten, so edits made on disk are kept.
		for (String name : new String[] { "config.yml", "messages.yml", "warnings.yml" }) {
			File file = new File(getDataFolder(), name);
			if (!file.exists()) {
				try {
					// Files.copy refuses an existing target, which the check above keeps from
					// happening.
					Files.copy(Main.class.getResourceAsStream("/" + name), file.toPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Config.load(getDataFolder());
		getServer().getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void onChat(AsyncPlayerChatEvent e) {
				Async.onChat(e);
			}
		}, this);
	}

	/**
	 * Operators pass every check.
	 */
	public static boolean hasPermission(Player player, String permission) {
		return player.isOp() || player.hasPermission(permission);
	}

	/**
	 * The minute, since the epoch, at which the player's mute ends; 0 for a player never muted.
	 */
	public static int getMute(Player player) {
		// The file is read afresh on each call, so edits made on disk count at once.
		File flang = new File(instanse.getDataFolder(), "warnings.yml");
		return YamlConfiguration.loadConfiguration(flang).getInt("Players." + player.getName() + ".mute");
	}

	public void mute(Player player) {
		File flang = new File(getDataFolder(), "warnings.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(flang);
		// Minutes since the epoch plus the configured length: with 30 minutes, a mute set at
		// minute 1000 ends at minute 1030.
		config.set("Players." + player.getName() + ".mute",
				System.currentTimeMillis() / 1000 / 60 + Config.config.getInt("Punishment.mute.minutes"));
		try {
			config.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The shared count; a player with no entry has 0.
	 */
	public int getWarn(String name) {
		return getCustomWarn(name, "warnings");
	}

	/**
	 * The count of one category: swear, caps, flood or adv.
	 */
	public int getCustomWarn(String name, String type) {
		File flang = new File(getDataFolder(), "warnings.yml");
		return YamlConfiguration.loadConfiguration(flang).getInt("Players." + name + "." + type);
	}

	/**
	 * Type "no" writes the shared count, any other type that category's count.
	 */
	public void writeWarn(Player player, int i, String type) {
		File flang = new File(getDataFolder(), "warnings.yml");
		// Loading first keeps every other entry, since save rewrites the whole file.
		YamlConfiguration config = YamlConfiguration.loadConfiguration(flang);
		// Because "no" maps to "warnings", this and getWarn share one entry.
		config.set("Players." + player.getName() + "." + (type.equals("no") ? "warnings" : type), i);
		try {
			config.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
