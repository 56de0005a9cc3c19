/*
 * Filters player chat for repeated messages, too many capitals, swear words and advertised IP
 * addresses or domain names, and keeps per-player warnings that lead to punishment. loadConfig
 * fills the shared static settings from the YAML file and must run before chat arrives, because
 * onChat reads them directly. onChat runs the checks in order and, depending on the Cancel
 * setting, either cancels the message or rewrites it, marking the sender's Vars with warn or swear
 * flags. At the end a set warn flag goes to changeWarns, which adjusts the stored count and calls
 * punish once the limit is reached.
 */
package ru.zalrilor;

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

public class ChatListener implements Listener
{
	public static String stopwords, altword, reason, lang;
	public static List<String> whitelist;
	public static boolean stopit, /*отменять сообщение вместо изменения*/
	ban,
	kick,
	mute,
	kill;
	public static int capsper, /*процент капса*/
	mutetime, /*время мута*/ 
	warnings; /*количество предупреждений*/
	public static boolean warnenable;
	
	/**
	 * Per-player flags; getVars creates entries on demand and this class never removes them.
	 */
	public static final Map<Player, Vars> map = new HashMap<Player, Vars>();
	/**
	 * Last letters-only text each player sent, keyed by name, used to spot an immediate repeat.
	 */
	HashMap<String, Vars> flood = new HashMap<String, Vars>();
	Pattern ipPattern;
	Pattern domenPattern;
	Pattern swearPattern;
	
	static YamlConfiguration config;
	
	/**
	 * Inserts a fresh Vars on first use so callers can set flags without null checks.
	 */
	public static Vars getVars(Player sender) {
		final Vars vars = map.get(sender);
		if (vars != null) {
			return vars;
		}
		final Vars nvars = new Vars();
		map.put(sender, nvars);
		return nvars;
	}
	
	/**
	 * A missing CheckUpdates key is written back as true, and an empty Whitelist is seeded with
	 * two sample entries and saved; save failures are only printed, so loading still completes.
	 */
	public void loadConfig(){
		config = YamlConfiguration.loadConfiguration(Main.fileConf);
		
		if (!config.isSet("CheckUpdates")) {
			config.set("CheckUpdates", true);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		stopwords = config.getString("Swearwords");
		
		whitelist = config.getStringList("Whitelist");
		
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
		
		if (whitelist.size() < 1) {
			whitelist.add("example-server.example");
			whitelist.add("127.0.0.1");
			config.set("Whitelist", whitelist);
			try {
				config.save(Main.fileConf);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onChat(PlayerChatEvent e){
		final Player player = e.getPlayer();
		// Minutes since the recorded mute time: a mute stored 3 minutes ago with mutetime 5 gives
		// 3 < 5, so the message is dropped.
		final int mute = (int) ((System.currentTimeMillis() / 1000 / 60) - Main.instanse.getMute(player));
		if (mute < mutetime) {
			player.sendMessage(Main.messages[12]);
			e.setCancelled(true);
			return;
		}
		String message = e.getMessage();
		// Whitespace runs become single spaces for word splitting, then a spaces-free Latin and
		// Cyrillic letters-only copy is built for the flood and caps checks, so "Hi, Hi!" becomes
		// "HiHi".
		message = message.replaceAll("\\s+", " ");
		String messageText = message.replaceAll(" ", "");
		messageText = messageText.replaceAll("[^a-zA-ZА-Яа-я]", "");
		ipPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d*)?");
		domenPattern = Pattern.compile("([0-9a-z_\\-]{2,}\\.)+[a-z]{2,}(:\\d*)?");
		// Swearwords goes in as a regex alternation, so the config value takes the form
		// word1|word2.
		swearPattern = Pattern.compile("(" + stopwords + ")");
		
		if (flood.containsKey(player.getName())) {
			final Vars oldMessage = flood.get(player.getName());
			// Case is ignored, so "hello" after "HELLO" still counts as a repeat.
			if (oldMessage.messageText.equalsIgnoreCase(messageText)) {				
				if (!(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreflood"))) {
					getVars(player).warn = true;
					player.sendMessage(Main.messages[9]);
					if (stopit) {						
						e.setCancelled(true);
					}
				}
			}
		}
		final Vars msg = new Vars();
		msg.messageText = messageText;
		// Stored after the check, even for a cancelled message, so the next message is compared
		// with this one.
		flood.put(player.getName(), msg);
		
		// Only texts longer than three letters are measured; "HELLo" has 4 of 5 upper case, giving
		// 80 percent, with integer division rounding down.
		if (messageText.length() > 3) {
			int caps = 0;
			for (int i = 0; i < messageText.length(); i++) {
				if (Character.isUpperCase(messageText.charAt(i))) {
					caps++;
				}
			}
			final int capspercent = caps * 100 / messageText.length();
			if (capspercent >= capsper && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignorecaps"))) {
				player.sendMessage(Main.messages[8]);
				if (stopit) {
					getVars(player).warn = true;
					e.setCancelled(true);
				} else {
					getVars(player).warn = true;
					// The whole message is lower-cased, including its non-letter parts.
					message = message.toLowerCase();
					e.setMessage(message);
				}
			}
		}
		
		// Each word is tested on its own; the swear check strips non-letters first, while the IP
		// and domain checks use the lower-cased word as is.
		for (final String t : message.split(" ")) {
			final Matcher swearMatcher = this.swearPattern.matcher(t.toLowerCase().replaceAll("[^a-zA-ZА-Яа-я]", ""));
			final Matcher ipMatcher = this.ipPattern.matcher(t.toLowerCase());
			final Matcher domenMatcher = this.domenPattern.matcher(t.toLowerCase());
			if(swearMatcher.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreswear"))){
				if(!stopit)
				{
					getVars(player).warn = true;
					getVars(player).swear = true;
					// String.replace swaps every occurrence of this word in the message, not just
					// one.
					message = message.replace(t, altword);
					e.setMessage(message);
				} else {
					getVars(player).warn = true;
					getVars(player).swear = true;
					e.setCancelled(true);
				}
			}			
			if (ipMatcher.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreadv"))) {
				if (!ChatListener.whitelist.contains(ipMatcher.group())) {
					getVars(player).warn = true;
					player.sendMessage(Main.messages[10]);				
					if (stopit) {					
						e.setCancelled(true);
					} else {
						message = message.replace(t, altword);
						e.setMessage(message);
					}
				}
			}
			if(domenMatcher.find() && !(Main.hasPermission(player, "zalrilor.ignoreall") || Main.hasPermission(player, "zalrilor.ignoreadv"))) {
				if (!ChatListener.whitelist.contains(domenMatcher.group())) {
					getVars(player).warn = true;
					player.sendMessage(Main.messages[10]);				
					if (stopit) {					
						e.setCancelled(true);
					} else {
						message = message.replace(t, altword);
						e.setMessage(message);
					}
				}
			}
		}
		
		// The swear flag is reset here after its notice; warn is cleared by changeWarns only when
		// warnings are enabled.
		if (getVars(player).swear) {
			player.sendMessage(Main.messages[11]);
			getVars(player).swear = false;
		}
		
		if (getVars(player).warn) {
			changeWarns(player, true);
		}
	}
	
	/**
	 * With change true one warning is added and the warn flag cleared, with false one is removed;
	 * both report count over limit. Reaching the limit, for example 3 of 3, calls punish.
	 */
	public static void changeWarns(Player player, boolean change){
		if (warnenable) {	
			int i = 1;
			if(change)
			{
				i = Main.instanse.getWarn(player.getName()) + 1;
				Main.instanse.writeWarn(player, i);
				player.sendMessage(Main.messages[6] + ": " + Main.instanse.getWarn(player.getName()) + "/" + warnings);
				getVars(player).warn = false;
			} else {
				i = Main.instanse.getWarn(player.getName()) - 1;
				Main.instanse.writeWarn(player, i);
				player.sendMessage(Main.messages[7] + ": " + Main.instanse.getWarn(player.getName()) + "/" + warnings);
			}
			if(Main.instanse.getWarn(player.getName()) >= warnings)
			{
				punish(player);
			}
		}
	}
	
	/**
	 * The count is reset first, then only the first enabled option in the order ban, kick, mute,
	 * kill is applied.
	 */
	public static void punish(Player player){
		Main.instanse.writeWarn(player, 0);
		if(ban)
		{
			player.setBanned(true);
			player.kickPlayer(reason);
		} else if(kick) {
			player.kickPlayer(reason);
		} else if(mute) {
			Main.instanse.mute(player);
			player.sendMessage(Main.messages[12]);
		} else if(kill) {
			player.setHealth(0);
			player.sendMessage(reason);
		}
	}
}
