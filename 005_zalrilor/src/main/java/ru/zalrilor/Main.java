package ru.zalrilor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The part's start. Copies the bundled files on the first start, loads the messages and registers
 * ChatListener. Warnings and mutes are kept in warnings.yml under Players.<name>.
 */
public class Main extends JavaPlugin {
	/**
	 * Set on construction, so it is available before onEnable runs.
	 */
	public static Main instanse;
	/**
	 * Indexed in the order of the keys in onEnable, which must list exactly this many names.
	 */
	static String[] messages = new String[13];
	public static File fileConf;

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
					Files.copy(Main.class.getResourceAsStream("/" + name), file.toPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		fileConf = new File(getDataFolder(), "config.yml");
		YamlConfiguration lang = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));
		String[] keys = { "wordexist", "newword", "addwarns", "remwarns", "plnotfound", "warnszero", "getwarn",
				"remwarn", "caps", "flood", "adv", "swear", "muted" };
		// "&" and a colour or style code becomes the "§" code the client renders.
		for (int i = 0; i < messages.length; i++)
			messages[i] = lang.getString(keys[i]).replaceAll("(?i)&([0-9a-fk-or])", "§$1");
		ChatListener cl = new ChatListener();
		getServer().getPluginManager().registerEvents(cl, this);
		cl.loadConfig();
	}

	/**
	 * Operators pass every check.
	 */
	public static boolean hasPermission(Player player, String permission) {
		return player.isOp() || player.hasPermission(permission);
	}

	/**
	 * A player with no entry has 0 warnings.
	 */
	public int getWarn(String player) {
		File flang = new File(getDataFolder(), "warnings.yml");
		// The file is read on every call, so counts edited on disk are seen at once.
		return YamlConfiguration.loadConfiguration(flang).getInt("Players." + player + ".warnings");
	}

	public void writeWarn(Player player, int i) {
		File flang = new File(getDataFolder(), "warnings.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(flang);
		// The whole file is loaded and saved back, so the player's mute entry and other players
		// are kept.
		config.set("Players." + player.getName() + ".warnings", i);
		try {
			config.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the minute the mute began, in minutes since the epoch; ChatListener counts from it.
	 */
	public void mute(Player player) {
		File flang = new File(getDataFolder(), "warnings.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(flang);
		// Minutes since the epoch stay far below the int limit, so getMute's getInt reads the
		// value back whole.
		config.set("Players." + player.getName() + ".mute", System.currentTimeMillis() / 1000 / 60);
		try {
			config.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0 for a player never muted, which leaves a long time since the mute.
	 */
	public int getMute(Player player) {
		File flang = new File(getDataFolder(), "warnings.yml");
		return YamlConfiguration.loadConfiguration(flang).getInt("Players." + player.getName() + ".mute");
	}
}
