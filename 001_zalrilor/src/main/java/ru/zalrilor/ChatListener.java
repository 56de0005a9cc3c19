/*
 * Filters chat for players without the matching ignore permissions, and counts and punishes
 * offences. Each message first passes a mute check, then a flood check against the same player's
 * previous message, a capitals-percentage check and a swear-word scan; every check that fires sets
 * the player's warn flag. At the end a set flag adds one warning through changeWarns, and reaching
 * the configured count calls punish. The constructor fills static settings that the static helpers
 * and the command handler also read, so a listener must be built before they are used.
 */
package ru.zalrilor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

	/**
	 * Stored in lower case, so chat words are lowercased before lookup; the add command appends to
	 * this same list.
	 */
	public static List<String> stopwords;
	public static boolean stopit;
	public static boolean ban;
	public static boolean kick;
	public static boolean mute;
	public static boolean kill;
	public static int capsper;
	public static int mutetime;
	public static String reason;
	public static String altword;
	public static int warnings;
	public static boolean warnenable;
	public static String lang;
	// Chat events of several players run at once on their own threads, so both maps are concurrent.
	public static final Map<Player, Vars> map = new ConcurrentHashMap<Player, Vars>();
	/**
	 * Keyed by display name and holds only the previous message with all spaces removed, so only
	 * back-to-back repeats count as flood.
	 */
	Map<String, Vars> flood = new ConcurrentHashMap<String, Vars>();

	/**
	 * Creates and stores a per-player record on first use; the warn flag lives here between the
	 * checks and changeWarns.
	 */
	public static Vars getVars(Player player) {
		Vars vars = map.get(player);
		if (vars != null)
			return vars;
		else
			vars = new Vars();
		map.put(player, vars);
		return vars;
	}

	/**
	 * Copies every setting into the static fields, so building a second listener replaces the
	 * values for all code that reads them.
	 */
	public ChatListener(YamlConfiguration config) {
		stopwords = config.getStringList("Swearwords");
		stopit = config.getBoolean("Cancel");
		warnenable = config.getBoolean("Warnings.enable");
		altword = config.getString("Alternative");
		warnings = config.getInt("Warnings.count");
		ban = config.getBoolean("Punishment.ban");
		kick = config.getBoolean("Punishment.kick");
		mute = config.getBoolean("Punishment.mute.enable");
		mutetime = config.getInt("Punishment.mute.minutes");
		kill = config.getBoolean("Punishment.kill");
		reason = config.getString("Punishment.reason");
		capsper = config.getInt("CapsPercent");

	}

	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		Player player = e.getPlayer();
		// minutes elapsed since the player was muted
		int mute = (int) ((System.currentTimeMillis() / 1000 / 60) - Main.instanse
				.getMute(player));
		// A player who was never muted or was unmuted has a stored value of 0, so the elapsed
		// value is the whole epoch in minutes and far above any mute time.
		if (mute < mutetime) {
			player.sendMessage(Main.messages[12]);
			e.setCancelled(true);
			return;
		}
		String message = e.getMessage().replaceAll("\\s+", " ");
		// Whitespace is first collapsed to one space for the word scan, then removed entirely for
		// the flood and capitals checks.
		String message2 = message.replaceAll(" ", "");
		if (flood.containsKey(player.getDisplayName())) {
			Vars oldMessage = flood.get(player.getDisplayName());
			if (oldMessage.messageText.equalsIgnoreCase(message2)) {
				if (!Main.hasPermission(player, "zalrilor.ignoreall")
						&& !Main.hasPermission(player, "zalrilor.ignoreflood")) {
					getVars(player).warn = true;
					player.sendMessage(Main.messages[9]);
					if (stopit) {
						e.setCancelled(true);
					}
				}
			}

		}
		Vars msg = new Vars();
		msg.messageText = message2;
		flood.put(player.getDisplayName(), msg);
		int caps = 0;
		for (int i = 0; i < message2.length(); i++) {

			if (Character.isUpperCase(message2.charAt(i))) {
				caps++;
			}
		}
		// Counts only letters that are upper case, over the spaceless length: "HELLO wo" becomes
		// "HELLOwo", 5 of 7, so 500 / 7 = 71 with integer division, which meets a setting of 70.
		int capspercent = (caps * 100) / message2.length();
		if (capspercent >= capsper) {
			if (!Main.hasPermission(player, "zalrilor.ignoreall")
					&& !Main.hasPermission(player, "zalrilor.ignorecaps")) {
				player.sendMessage(Main.messages[8]);
				if (!stopit) {
					getVars(player).warn = true;
					// Lowercasing here also feeds the swear scan below, which splits this already
					// lowercased text.
					message = message.toLowerCase();
					e.setMessage(message);
				} else {
					getVars(player).warn = true;
					e.setCancelled(true);
				}
			}
		}
		// Each space-separated word is lowercased only for the lookup; the replacement uses the
		// word as typed, so every identical occurrence in the message is swapped for the
		// alternative word.
		for (String t : message.split(" ")) {
			if (stopwords.contains(t.toLowerCase())) {
				if (!Main.hasPermission(player, "zalrilor.ignoreall")
						&& !Main.hasPermission(player, "zalrilor.ignoreswear")) {
					if (!stopit) {
						getVars(player).warn = true;
						player.sendMessage(Main.messages[11]);
						message = message.replace(t, altword);
						e.setMessage(message);
					} else {
						player.sendMessage(Main.messages[11]);
						getVars(player).warn = true;
						e.setCancelled(true);
					}
				} else
					e.setMessage(message);
			} else
				e.setMessage(message);
		}
		// One warning per message at most, however many checks fired.
		if (getVars(player).warn)
			changeWarns(player, true);
	}

	/**
	 * When change is false one warning is removed instead; either way the count is read back from
	 * disk for the message, and reaching the limit punishes. With warnings disabled nothing is
	 * written or sent.
	 */
	public static void changeWarns(Player player, boolean change) {
		if (warnenable == true) {
			if (change) {
				int i = Main.instanse.getWarn(player);
				i = i + 1;
				Main.instanse.writeWarn(player, i);
				player.sendMessage(Main.messages[6] + ": "
						+ Main.instanse.getWarn(player) + "/" + warnings);
				getVars(player).warn = false;
			} else {
				int i = Main.instanse.getWarn(player);
				i = i - 1;
				Main.instanse.writeWarn(player, i);
				player.sendMessage(Main.messages[7] + ": "
						+ Main.instanse.getWarn(player) + "/" + warnings);
			}

			if (Main.instanse.getWarn(player) >= warnings)
				punish(player);
		}
	}

	/**
	 * The warning count is reset first, then only the first enabled punishment applies, in order
	 * ban, kick, mute, kill. The server bans, kicks and kills only on its main thread, so the
	 * punishment runs there in the next tick, also when a chat message sets it off.
	 */
	public static void punish(final Player player) {
		Main.instanse.writeWarn(player, 0);
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.instanse, new Runnable() {
			public void run() {

				if (ban) {

					player.setBanned(true);

					player.kickPlayer(reason);

				} else if (kick) {

					player.kickPlayer(reason);
				} else if (mute) {
					Main.instanse.mute(player);
					player.sendMessage(Main.messages[12]);
				} else if (kill) {
					player.setHealth(0);
					player.sendMessage(reason);
				}
			}
		}, 0L);
	}
}
