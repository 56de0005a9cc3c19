/*
 * Filters each chat message through a chain of checks (mute, IP and domain adverts, repeated text,
 * caps, listed words), and each check may cancel the event or rewrite the text. Settings are
 * static fields filled by loadConfig, so every instance shares them. A check only sets the
 * player's warn flag, and onChat ends by turning a set flag into one added warning through
 * changeWarns, which punishes at the configured limit. Warning counts and mute times are read and
 * written on disk through Main.
 */
package ru.zalrilor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ChatListener implements Listener {

	public static List<String> stopwords, whitelist;
	public static boolean stopit, ban, kick, mute, kill;
	public static int capsper, mutetime;
	public static String reason, altword;
	public static int warnings;
	public static boolean warnenable;
	public static String lang;
	/**
	 * Holds each player's warn flag between the checks of one chat event and changeWarns; entries
	 * are created lazily by getVars.
	 */
	public final static Map<Player, Vars> map = new HashMap<Player, Vars>();
	/**
	 * Last space-free message per display name, used by the flood check. As an instance field it
	 * is shared only by events reaching the same listener object.
	 */
	HashMap<String, Vars> flood = new HashMap<String, Vars>();
	Pattern ipPattern;
	Pattern domenPattern;
	static YamlConfiguration config;

	/**
	 * Returns the stored Vars, or creates and stores an empty one on first use, so callers can set
	 * warn without a null check.
	 */
	public static Vars getVars(Player player) {
		Vars vars = map.get(player);
		if (vars != null) {
			return vars;
		}
		Vars nvars = new Vars();
		map.put(player, nvars);
		return nvars;
	}

	/**
	 * Whether the matcher's current match and every later one are in the whitelist, so no address
	 * after a whitelisted one passes unchecked.
	 */
	static boolean whitelisted(Matcher m) {
		// The matcher must already hold a match from find(); the do-while checks that match before
		// searching for the next one.
		do {
			if (!whitelist.contains(m.group()))
				return false;
		} while (m.find());
		return true;
	}

	/**
	 * Main.fileConf must be set before this runs. Keys missing from the file give the YAML
	 * defaults: false, 0, an empty list or null.
	 */
	public void loadConfig() {
		File f = Main.fileConf;
		config = YamlConfiguration.loadConfiguration(f);
		stopwords = config.getStringList("Swearwords");
		whitelist=config.getStringList("Whitelist");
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
		
		// An empty whitelist is seeded with two entries and written back, so later loads find
		// them.
		if(whitelist.size()<1){
			whitelist.add("allowed-site.example");
			whitelist.add("127.0.0.1");
			config.set("Whitelist", whitelist);
			try {
				config.save(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onChat(PlayerChatEvent e) {
		final Player player = e.getPlayer();
				
		// Minutes since the stored mute time. A player never muted has 0 stored, so the difference
		// is far above mutetime. Example: muted at minute 1000, now minute 1004, mutetime 5 gives
		// 4 < 5, so the message is dropped.
		int mute = (int) (((System.currentTimeMillis() / 1000 / 60) - Main.instanse.getMute(player)));
		if (mute < mutetime) {
			player.sendMessage(Main.messages[12]);
			e.setCancelled(true);
			return;
		}
		
		
		// Runs of whitespace become one space; message2 drops spaces entirely for the flood and
		// caps checks.
		String message = e.getMessage().replaceAll("\\s+", " ");
		String message2 = message.replaceAll(" ", "");
		ipPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d*)?");	
		domenPattern=Pattern.compile("([0-9a-z_\\-]{2,}\\.)+[a-z]{2,}(:\\d*)?");
		Matcher ipMatcher = ipPattern.matcher(message.toLowerCase());
		Matcher domenMatcher = domenPattern.matcher(message.toLowerCase());
		if (ipMatcher.find() && !(Main.hasPermission(player,"zalrilor.ignoreall") || Main.hasPermission(player,"zalrilor.ignoreadv"))) {
			// Every IP match is checked against the whitelist, and each must equal a whitelist
			// entry exactly, port included.
			if(whitelisted(ipMatcher)){}
			else {getVars(player).warn = true;
			player.sendMessage(Main.messages[10]);
			
			if (stopit) {
				e.setCancelled(true);
			} else {
				// Every IP-shaped substring, port included, becomes altword, whitelisted ones too.
				message = message.replaceAll(ipPattern.pattern(), altword);
			}
		}}
		
			
		if (domenMatcher.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player,"zalrilor.ignoreadv"))) {
			if(whitelisted(domenMatcher)){}
			else{
			getVars(player).warn = true;
			player.sendMessage(Main.messages[10]);
			
			if (stopit) {
				e.setCancelled(true);
			} else {
				// The domain pattern also runs on a message already rewritten by the IP step. It
				// found the domain in the lowercased text, so the replacement ignores case.
				message = message.replaceAll("(?i)" + domenPattern.pattern(), altword);
			} }
		}
			//FLOOD
		if (flood.containsKey(player.getDisplayName())) {
			Vars oldMessage = flood.get(player.getDisplayName());
			// Compares the space-free text of this message with that of the previous one.
			if (oldMessage.messageText.equalsIgnoreCase(message2)  && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreflood"))) {
				getVars(player).warn = true;
				player.sendMessage(Main.messages[9]);
				
				if (stopit) {
					e.setCancelled(true);
				}
			}
		}
		// Stored from the text before any rewrite by the advert, caps or swear steps.
		Vars msg = new Vars();
		msg.messageText = message2;
		flood.put(player.getDisplayName(), msg);
		//CAPS
		int capspercent;
		// Only messages longer than three characters after whitespace collapse are checked.
		// Capitals are counted over message2, so spaces don't lower the share: "HELLO there" gives
		// 5 of 10, so 50%, which triggers when capsper is 50.
		if (message.length() > 3) {
			int caps = 0;
			for (int i = 0; i < message2.length(); i++) {
				if (Character.isUpperCase(message2.charAt(i))) {
					caps++;
				}
			}
			
			capspercent = (caps * 100) / message2.length();
			if (capspercent >= capsper  && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player,"zalrilor.ignorecaps"))) {
				player.sendMessage(Main.messages[8]);
				if (!stopit) {
					getVars(player).warn = true;
					// convert message to lower case
					message = message.toLowerCase();
					e.setMessage(message);
				} else {
					getVars(player).warn = true;
					e.setCancelled(true);
				}
			}
		}
		// swear words
		// Words are split on single spaces, which holds because whitespace was collapsed earlier;
		// matching is case-insensitive but the stopwords entries must be lower case.
		for (String t : message.split(" ")) {
			if (stopwords.contains(t.toLowerCase())
					&& !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player,"zalrilor.ignoreswear"))) {
				if (!stopit) {
					getVars(player).warn=true;
					player.sendMessage(Main.messages[11]);
					
					// replace curse
					message = message.replace(t, altword);
					e.setMessage(message);
				} else {
					player.sendMessage(Main.messages[11]);
					getVars(player).warn=true;
					e.setCancelled(true);
				}
			} else {
				// Each word that doesn't match writes the current text into the event, so advert
				// rewrites reach the chat even when no listed word appears.
				e.setMessage(message);
			}
		}
    // Gives one warning per message however many checks fired; changeWarns clears the flag.
    if(getVars(player).warn){
    	changeWarns(player, true);
    }
	}

	/**
	 * Adds or removes one stored warning and shows the player the new count against the limit, but
	 * only when warnings are enabled. Reaching the limit calls punish in either direction. Only
	 * the adding path clears the warn flag.
	 */
	public static void changeWarns(Player player, boolean change) {
		if (warnenable) {
			int i;
			if (change) {
				i = Main.instanse.getWarn(player);
				++i;
				Main.instanse.writeWarn(player, i);
				player.sendMessage(Main.messages[6] + ": "
						+ Main.instanse.getWarn(player) + "/" + warnings);
				getVars(player).warn = false;
			} else {
				i = Main.instanse.getWarn(player);
				--i;
				Main.instanse.writeWarn(player, i);
				player.sendMessage(Main.messages[7] + ": "
						+ Main.instanse.getWarn(player) + "/" + warnings);
			}
			if (Main.instanse.getWarn(player) >= warnings) {
				punish(player);
			}
		}
	}

	/**
	 * Resets the count to zero, then applies the first enabled punishment in the order ban, kick,
	 * mute, kill. If none is enabled, only the reset happens.
	 */
	public static void punish(Player player) {
		Main.instanse.writeWarn(player, 0);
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

}
