package ru.zalrilor;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The settings the chat filter reads, loaded from config.yml and messages.yml in the data folder.
 */
public class Config {
	/**
	 * Every field is static and is replaced on each load; all readers see the latest load.
	 */
	public static YamlConfiguration config;
	public static String stopwords, altword, swearalt, advalt, reason, command;
	public static List<String> replacements, whitelist;
	public static boolean floodenabled, capsenabled, swearenabled, advenabled, stopit, custom, warnenable;
	public static boolean ban, kick, mute, kill;
	public static int floodtime, capsper, warnings;
	/**
	 * Indexed in the order of the keys below, which must list exactly this many names.
	 */
	public static String[] messages = new String[13];

	public static void load(File folder) {
		// No defaults are attached, so a missing key reads as false, 0 or null, not as the bundled
		// file's value.
		config = YamlConfiguration.loadConfiguration(new File(folder, "config.yml"));
		stopwords = config.getString("Swearwords");
		replacements = config.getStringList("Replacements");
		whitelist = config.getStringList("Whitelist");
		floodenabled = config.getBoolean("Flood");
		floodtime = config.getInt("FloodTime");
		capsenabled = config.getBoolean("Caps");
		// A capital-letter percentage threshold.
		capsper = config.getInt("CapsPercent");
		swearenabled = config.getBoolean("Swear");
		advenabled = config.getBoolean("Advertisment");
		stopit = config.getBoolean("Cancel");
		altword = config.getString("Alternative");
		// Custom mode: a warning count per category, and alternatives of their own for swear words
		// and adverts.
		custom = config.getBoolean("Custom");
		swearalt = config.getString("SwearAlternative");
		advalt = config.getString("AdvAlternative");
		warnenable = config.getBoolean("Warnings.enable");
		// The warning limit that triggers a punishment.
		warnings = config.getInt("Warnings.count");
		ban = config.getBoolean("Punishment.ban");
		kick = config.getBoolean("Punishment.kick");
		mute = config.getBoolean("Punishment.mute.enable");
		kill = config.getBoolean("Punishment.kill");
		command = config.getString("Punishment.command");
		reason = config.getString("Punishment.reason");
		YamlConfiguration lang = YamlConfiguration.loadConfiguration(new File(folder, "messages.yml"));
		String[] keys = { "wordexist", "newword", "addwarns", "remwarns", "plnotfound", "warnszero", "getwarn",
				"remwarn", "caps", "flood", "adv", "swear", "muted" };
		// "&" and a colour or style code becomes the "§" code the client renders.
		for (int i = 0; i < messages.length; i++)
			messages[i] = lang.getString(keys[i]).replaceAll("(?i)&([0-9a-fk-or])", "§$1");
	}
}
