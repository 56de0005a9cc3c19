/*
 * Moderates player chat. Each message is first dropped if the player is still muted, then checked
 * for repeated text (flood), share of capitals (caps), swear words, and IP or domain advertising.
 * Depending on the Cancel setting, a hit either cancels the message or rewrites it. loadConfig
 * fills the static settings and must run before chat is handled. Per-player Vars objects carry the
 * flags that each check sets. At the end of onChat, a set warn flag adds one warning through
 * changeWarns, and reaching the configured count calls punish.
 */
package ru.zalrilor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ChatListener implements Listener {
	public static String stopwords;
	public static List<String> whitelist, replacements;
    public static List<String> blockcmds = new ArrayList<String>();
	public static boolean stopit, ban, kick, mute, kill, cu, capsenabled, floodenabled, advenabled, swearenabled;
	public static int capsper, floodtime, mutetime;
	public static String reason, command, altword;
	public static int warnings;
	public static boolean warnenable;
	public static String lang;
	/**
	 * Per-player flag holders, keyed by the Player object and created on demand by getVars.
	 */
	public static final Map<Player, Vars> map = new HashMap<Player, Vars>();
	/**
	 * Last letters-only message text per player name, compared with the next message to detect
	 * repeats.
	 */
	HashMap<String, Vars> flood = new HashMap<String, Vars>();
	public static Pattern ipPattern, domenPattern, swearPattern;
	public static YamlConfiguration config;
	
	/**
	 * Returns the player's Vars, creating and storing an empty one on first lookup, so callers can
	 * set flags without null checks.
	 */
	public static Vars getVars(Player p) {
		Vars c = map.get(p);
		if (c != null) return c;
		Vars nvars = new Vars();
		map.put(p, nvars);
		return nvars;
	}

	/**
	 * Each missing key is written with its default and the file is saved at once, then every
	 * setting is read into the static fields. A failed save is only printed, and loading continues
	 * with the in-memory values.
	 */
	public void loadConfig() {
		config = YamlConfiguration.loadConfiguration(Main.fileConf);
		if (!config.isSet("Swearwords")) {
			config.set("Swearwords", "fuck|shit|noob");
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isList("Replacements")) {
			List<String> list = new ArrayList<String>();
			list.add("0|o");
			list.add("1|l");
			list.add("@|a");
			config.set("Replacements", list);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("CheckUpdates")) {
			config.set("CheckUpdates", true);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Caps")) {
			config.set("Caps", true);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Flood")) {
			config.set("Flood", true);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Swear")) {
			config.set("Swear", true);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Advertisment")) {
			config.set("Advertisment", true);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("CapsPercent")) {
			config.set("CapsPercent", 80);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("FloodTime")) {
			config.set("FloodTime", 10);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Cancel")) {
			config.set("Cancel", false);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Alternative")) {
			config.set("Alternative", "<censored>");
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Warnings.enable")) {
			config.set("Warnings.enable", true);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Warnings.count")) {
			config.set("Warnings.count", 10);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Punishment.ban")) {
			config.set("Punishment.ban", false);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Punishment.kick")) {
			config.set("Punishment.kick", true);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Punishment.mute.enable")) {
			config.set("Punishment.mute.enable", false);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Punishment.mute.minutes")) {
			config.set("Punishment.mute.minutes", 10);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A new list holds the default, as config keeps the list it is given. It is loaded again
		// from config below.
		if (!config.isList("Punishment.mute.block-cmds")) {
			blockcmds = new ArrayList<String>();
			blockcmds.add("/me");
			blockcmds.add("/tell");
			blockcmds.add("/msg");
			config.set("Punishment.mute.block-cmds", blockcmds);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Punishment.kill")) {
			config.set("Punishment.kill", false);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Punishment.command")) {
			config.set("Punishment.command", "say {player} was banned for {reason}");
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!config.isSet("Punishment.reason")) {
			config.set("Punishment.reason", "You are bad boy!");
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		floodenabled = config.getBoolean("Flood");
		capsenabled = config.getBoolean("Caps");
		advenabled = config.getBoolean("Advertisment");
		swearenabled = config.getBoolean("Swear");
		stopwords = config.getString("Swearwords");
		whitelist = config.getStringList("Whitelist");
		stopit = config.getBoolean("Cancel");
		warnenable = config.getBoolean("Warnings.enable");
		altword = config.getString("Alternative");
		warnings = config.getInt("Warnings.count");
		blockcmds = config.getStringList("Punishment.mute.block-cmds");
		ban = config.getBoolean("Punishment.ban");
		floodtime = config.getInt("FloodTime");
		warnenable = config.getBoolean("Warnings.enable");
		kick = config.getBoolean("Punishment.kick");
		replacements = config.getStringList("Replacements");
		mute = config.getBoolean("Punishment.mute.enable");
		mutetime = config.getInt("Punishment.mute.minutes");
		kill = config.getBoolean("Punishment.kill");
		command = config.getString("Punishment.command");
		reason = config.getString("Punishment.reason");
		capsper = config.getInt("CapsPercent");
		// getStringList gives an empty list when the key is absent. In that case two default
		// entries are added and saved. Entries are later compared with whole words as typed and
		// with the matched IP or domain text.
		if (whitelist.size() < 1) {
			whitelist.add("play-server.example");
			whitelist.add("127.0.0.1");
			config.set("Whitelist", whitelist);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Applies each "from|to" replacement rule to undo character substitutions
	public static String word(String t) {
        // Each rule is split on a literal "|", and the left side becomes a regex character class,
        // so every character in it maps to the right side. For example, "0|o" turns "n00b" into
        // "noob". Rules run in list order, so a later rule sees the output of earlier ones, and
        // each rule needs text on both sides of "|".
        for (int i = 0; i < replacements.size(); i++) {
            t = t.replaceAll("[" + replacements.get(i).split(Pattern.quote("|"))[0] + "]", replacements.get(i).split(Pattern.quote("|"))[1]);
        }
		return t;
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onChat(PlayerChatEvent e) {
		Player player = e.getPlayer();

        // The stored mute value is compared in minutes since the epoch. For example, muted at
        // minute 1000, now 1004, mutetime 10: 4 < 10, so the message is cancelled before any other
        // check runs.
        int mute = (int) ((System.currentTimeMillis() / 1000 / 60) - Main.instanse.getMute(player));
        if (mute < mutetime) {
            player.sendMessage(Main.messages[12]);
            e.setCancelled(true);
            Main._log.info(player.getName() + " tried to speak, but is muted.");
            return;
        }
	
		// Runs of whitespace collapse to one space, so the split(" ") below yields no empty words.
		String message = e.getMessage().replaceAll("\\s+", " ");

		String message2 = message.replaceAll(" ", "");

		// Keep only Latin, Cyrillic and Latin-1 letters
		message2 = message2.replaceAll("[^A-Za-z\u0410-\u042f\u0430-\u044f\u00e0-\u00ff\u00c0-\u00df]", "");
		
		ipPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d*)?");
		
		domenPattern = Pattern.compile("([0-9a-z_\u0430-\u044f]{2,}\\.)+(ru|com|org|ua|\u0440\u0444|su|tv|net|biz|info|name|mobi|kz|by|lv|eu|tk|\u0441\u043em|c\u043e\u043c)(:\\d*)?");

		// The Swearwords setting is used directly as a regex alternation such as "fuck|shit|noob".
		// Because it is searched with find, a listed word inside a longer word also matches.
		swearPattern = Pattern.compile("(" + stopwords + ")");
		
		if (floodenabled) {
			// A repeat is flagged only when the previous text matches ignoring case and the
			// player's flood flag is set. This class reads that flag but never sets it.
			if (flood.containsKey(player.getName())) {
				Vars oldMessage = flood.get(player.getName());
				if (oldMessage.messageText.equalsIgnoreCase(message2)) {
					if (getVars(player).flood && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreflood"))) {
						getVars(player).warn = true;
						player.sendMessage(Main.messages[9]);
						if (stopit)
							e.setCancelled(true);
					}
				}
			}
			// floodTimer runs for every message, and the new text is then stored so the next
			// message compares against it.
			Main.floodTimer(player);
			Vars msg = new Vars();
			msg.messageText = message2;
			flood.put(player.getName(), msg);
		}
		
		// Messages of three letters or fewer skip the caps check, which also keeps the division
		// below from seeing zero.
		if (capsenabled && message2.length() > 3) {
			int caps = 0;
			for (int i = 0; i < message2.length(); i++) {
			if (Character.isUpperCase(message2.charAt(i))) caps++;
			}
			// Integer percent: 4 capitals out of 5 letters gives 80, which meets the default
			// threshold of 80.
			final int capspercent = caps * 100 / message2.length();
			if (capspercent >= capsper && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignorecaps"))) {
				player.sendMessage(Main.messages[8]);
				if (!stopit) {
					getVars(player).warn = true;
					// The lowered text is also what the word checks below split and rewrite.
					message = message.toLowerCase();
					e.setMessage(message);
				} else {
					getVars(player).warn = true;
					e.setCancelled(true);
				}
			}
		}
			
		// The swear check uses the word after replacement rules, lowercased and reduced to
		// letters. The IP and domain checks use the word itself, lowercased. The whitelist lookup
		// uses the word exactly as typed, so it is case-sensitive.
		for (String t : message.split(" ")) {
			String m = word(t);
			Matcher swearMatcher = swearPattern.matcher(m.toLowerCase().replaceAll("[^A-Za-z\u0410-\u042f\u0430-\u044f\u00e0-\u00ff\u00c0-\u00df]", ""));
			Matcher ipMatcher = ipPattern.matcher(t.toLowerCase());
			Matcher domenMatcher = domenPattern.matcher(t.toLowerCase());
			if (swearenabled && swearMatcher.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreswear"))) {
				if (!whitelist.contains(t)) {
					if (!stopit) {
						getVars(player).warn = true;
						getVars(player).swear = true;
						// replace substitutes every occurrence of the word in the message,
						// including occurrences inside other words.
						message = message.replace(t, altword);
						e.setMessage(message);
					} else {
						getVars(player).warn = true;
						getVars(player).swear = true;
						e.setCancelled(true);
					}
				}
			}
			if (advenabled) {
				if (ipMatcher.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreadv"))) {
					// For IPs, the whitelist must hold the matched text exactly, including any
					// ":port" part.
					if (!whitelist.contains(ipMatcher.group())) {
						getVars(player).warn = true;
						player.sendMessage(Main.messages[10]);
						if (stopit)
							e.setCancelled(true);
						else {
							message = message.replace(t, altword);
							e.setMessage(message);
						}
					}
				}
				if (domenMatcher.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreadv"))) {
					if (!whitelist.contains(domenMatcher.group())) {
						getVars(player).warn = true;
						player.sendMessage(Main.messages[10]);
						if (stopit)
							e.setCancelled(true);
						else {
							message = message.replace(t, altword);
							e.setMessage(message);
						}
					}
				}
			}
		}
		// The swear notice is sent once per message however many words matched, then cleared.
		if (getVars(player).swear) {
			player.sendMessage(Main.messages[11]);
			getVars(player).swear = false;
		}
		// warn is one flag, so several hits in one message still add a single warning.
		if (getVars(player).warn) {
			changeWarns(player, true);
		}
		
		// The count is compared even when this message added no warning, and reaching it cancels
		// the message.
		if (Main.instanse.getWarn(player.getName()) >= warnings) {
			punish(player);
			e.setCancelled(true);
		}
	}
	
	/**
	 * true adds one warning and false removes one, each only when warnings are enabled, and the
	 * player is told the new count out of the limit. Only the adding path clears the warn flag.
	 */
	public static void changeWarns(Player p, boolean change) {
		if (warnenable) {
			int i;
			if (change) {
				i = Main.instanse.getWarn(p.getName()) + 1;
				Main.instanse.writeWarn(p, i);
				p.sendMessage(Main.messages[6] + ": " + Main.instanse.getWarn(p.getName()) + "/" + warnings);
				getVars(p).warn = false;
			} else {
				i = Main.instanse.getWarn(p.getName()) - 1;
				Main.instanse.writeWarn(p, i);
				p.sendMessage(Main.messages[7] + ": " + Main.instanse.getWarn(p.getName()) + "/" + warnings);
			}
		}
	}
	
	/**
	 * The warning count is reset first. Ban takes precedence, then kick, mute and kill; only the
	 * first enabled one is applied. The console command runs in every case, even when none is
	 * enabled.
	 */
	public static void punish(Player p) {
		Main.instanse.writeWarn(p, 0);
		if (ban) {
			p.setBanned(true);
			p.kickPlayer(reason);
		} else {
			if (kick) {
				p.kickPlayer(reason);
			} else if (mute) {
				Main.instanse.mute(p);
				p.sendMessage(Main.messages[12]);
			} else if (kill) {
				p.setHealth(0);
				p.sendMessage(reason);
			}
		}
		// The template is re-read because the field holds the filled-in text after each call.
		// Replacing on the old value would keep the previous player's name.
		command = config.getString("Punishment.command");
		command = command.replace("{player}", p.getName()).replace("{reason}", reason);
		Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
	}
}
