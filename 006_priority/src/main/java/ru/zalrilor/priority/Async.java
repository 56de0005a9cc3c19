/*
 * Filters player chat for flooding, caps, swearing and advertising, then counts warnings and
 * punishes. For each chat event passed in, onChat checks the mute first, then flood, then caps,
 * then each word for swearing and addresses. Depending on Config.stopit, a hit either cancels the
 * event or rewrites its text. Every hit sets a flag on the player's Vars from map, and the tail of
 * onChat reads and clears those flags, raises warnings through changeWarns and calls punish once a
 * count reaches Config.warnings. flood keeps each player's last letters-only text keyed by name,
 * while the flood deadline lives in the player's Vars.
 */
package ru.zalrilor.priority;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import ru.zalrilor.Config;
import ru.zalrilor.Main;
import ru.zalrilor.Vars;

public class Async implements Listener {
	// Chat events of several players run at once on their own threads, so both maps are concurrent.
	public static Map<String, Vars> flood = new ConcurrentHashMap<String, Vars>();
	public static Map<Player, Vars> map = new ConcurrentHashMap<Player, Vars>();
	public static Pattern ipPattern;
	public static Pattern domenPattern;
	public static Pattern swearPattern;
	public static String stopwords = Config.stopwords;
	
	/**
	 * Creates the player's state on first use and keeps it in map, so flags and the flood deadline
	 * survive from one message to the next until onChat clears them.
	 */
	public static Vars getVars(Player player) {
    	Vars vars = map.get(player);
    	if(vars != null) return vars;
    	Vars nvars = new Vars();
		map.put(player, nvars);
		return nvars;
	}
	
	public static String word(String t) {
    	for(int i = 0; i < Config.replacements.size(); i++)
    		t = t.replaceAll("[" + Config.replacements.get(i).split(Pattern.quote("|"))[0] + "]", Config.replacements.get(i).split(Pattern.quote("|"))[1]);
    	return t;
    }
	
	public static void onChat(AsyncPlayerChatEvent e) {
		Player player = e.getPlayer();
		// Whole minutes since the epoch; the player stays muted while this is below the value from
		// Main.getMute.
		int mute = (int) (System.currentTimeMillis()/1000/60);
		if(mute < Main.getMute(player)) {
			player.sendMessage(Config.messages[12]);
			e.setCancelled(true);
			Main._log.info(player.getName() + " tried to speak, but is muted.");
			return;
		}
		// Collapses each run of whitespace to one space, so the later split on " " yields single
		// words.
		String message = e.getMessage().replaceAll("\\s+", " ");
		String message2 = message.replaceAll(" ", "");
		// message2 keeps only letters from the listed ranges, with spaces removed, so "H e-l l o!"
		// becomes "Hello"; the flood and caps checks use this form.
		message2 = message2.replaceAll("[^A-Za-z\u0410-\u042f\u0430-\u044f\u00e0-\u00ff\u00c0-\u00df]", "");
		ipPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d*)?");
		// Matches one or more labels of at least two characters, each followed by a dot, then one
		// of the listed endings and an optional port; "play.example.com" matches. It is only
		// applied to lowercased words.
		domenPattern = Pattern.compile("([0-9a-zа-я_]{2,}\\.)+(ru|com|org|ua|рф|su|tv|net|biz|info|name|mobi|kz|by|lv|eu|tk|\u0441\u043em|c\u043e\u043c)(:\\d*)?");
		swearPattern = Pattern.compile(Config.stopwords);
		////////////////////////////////////////////////// Flood ///////////////////////////////////////////////
		if(Config.floodenabled) {
			if(flood.containsKey(player.getName())) {
				Vars oldMessage = flood.get(player.getName());
				// A message counts as flood if it equals or starts with the previous one and
				// arrives before that message's deadline. A previous text with no letters is no
				// start of another.
				if((oldMessage.messageText.toLowerCase().equalsIgnoreCase(message2.toLowerCase()) || (!oldMessage.messageText.isEmpty() && message2.toLowerCase().startsWith(oldMessage.messageText.toLowerCase()))) && (int) (System.currentTimeMillis()/1000) < getVars(player).seconds && !Main.hasPermission(player, "zalrilor.ignoreall") && !Main.hasPermission(player, "zalrilor.ignoreflood")) {
					getVars(player).flood = true;
					player.sendMessage(Config.messages[9]);
					if(Config.stopit) e.setCancelled(true);
				}
			}
			// The new text is stored and the deadline moved even when this message was flagged, so
			// repeats keep extending the window. With floodtime 3, a message at second 100 sets
			// the deadline to 103; a repeat at 102 is flagged and moves it to 105.
			Vars msg = new Vars();
			msg.messageText = message2.toLowerCase();
			flood.put(player.getName(), msg);
			getVars(player).seconds = (int) (System.currentTimeMillis()/1000) + Config.floodtime;
		}
		////////////////////////////////////////////////// Caps  ///////////////////////////////////////////////
		if(Config.capsenabled && message2.length() > 3) {
			int caps = 0;
			for(int i = 0; i < message2.length(); i++) {
				if(Character.isUpperCase(message2.charAt(i))) {
					caps++;
				}
			}
			// Integer percentage of uppercase letters: "HELLo" has 4 of 5, giving 80.
			int capspercent = (caps * 100) / message2.length();
			if(capspercent >= Config.capsper && !Main.hasPermission(player, "zalrilor.ignoreall") && !Main.hasPermission(player, "zalrilor.ignorecaps")) {
				player.sendMessage(Config.messages[8]);
				if(!Config.stopit) {
					getVars(player).caps = true;
					// Without stopit, the whole message is lowercased, not just the capital
					// letters.
					message = message.toLowerCase();
					e.setMessage(message);
				} else {
					getVars(player).caps = true;
					e.setCancelled(true);
				}
			}
		}
		// The words come from message as it stood before the loop. message itself can be rewritten
		// inside the loop, and later replacements act on the rewritten text.
		for(String t : message.split(" ")) {
			String m = word(t);
			// The swear test runs on the word after the replacements, lowercased and stripped to
			// letters, so separators such as dots inside a word do not hide it. The whitelist,
			// however, is checked against the raw lowercased word.
			Matcher swearMatcher = swearPattern.matcher(m.toLowerCase().replaceAll("[^A-Za-z\u0410-\u042f\u0430-\u044f\u00e0-\u00ff\u00c0-\u00df]", ""));
			Matcher ipMatcher = ipPattern.matcher(t.toLowerCase());
			Matcher domenMatcher = domenPattern.matcher(t.toLowerCase());
			////////////////////////////////////////////////// Swear  ///////////////////////////////////////////////
			if(Config.swearenabled && swearMatcher.find() && !Main.hasPermission(player, "zalrilor.ignoreall") && !Main.hasPermission(player, "zalrilor.ignoreswear") && !Config.whitelist.contains(t.toLowerCase())) {
				if(!Config.stopit) {
					getVars(player).swear = true;
					if(Config.custom) message = message.replaceAll(Pattern.quote(t), Config.swearalt);
					else message = message.replaceAll(Pattern.quote(t), Config.altword);
					e.setMessage(message);
				} else {
					getVars(player).swear = true;
					e.setCancelled(true);
				}
			}
			////////////////////////////////////////////////// Adv ///////////////////////////////////////////////
			if(Config.advenabled) {
				// The address and domain checks are independent, so one word can flag both. Each
				// whitelist lookup uses only the matched part, not the whole word.
				if(ipMatcher.find() && !Main.hasPermission(player, "zalrilor.ignoreall") && !Main.hasPermission(player, "zalrilor.ignoreadv") && !Config.whitelist.contains(ipMatcher.group().toLowerCase())) {
					getVars(player).adv = true;
					player.sendMessage(Config.messages[10]);
					if(Config.stopit) e.setCancelled(true);
					else { 
						if(Config.custom) message = message.replaceAll(Pattern.quote(t), Config.advalt);
						else message = message.replaceAll(Pattern.quote(t), Config.altword);
						e.setMessage(message);
					}

				}
				if(domenMatcher.find() && !Main.hasPermission(player, "zalrilor.ignoreall") && !Main.hasPermission(player, "zalrilor.ignoreadv") && !Config.whitelist.contains(domenMatcher.group().toLowerCase())) {
					getVars(player).adv = true;
					player.sendMessage(Config.messages[10]);
					if(Config.stopit) e.setCancelled(true);
					else { 
						if(Config.custom) message = message.replaceAll(Pattern.quote(t), Config.advalt);
						else message = message.replaceAll(Pattern.quote(t), Config.altword);
						e.setMessage(message);
					}
				}
			}
		}
		// Every flag set above is cleared below, so it counts toward only one message.
		if(getVars(player).swear || getVars(player).caps || getVars(player).adv || getVars(player).flood) {
			// In custom mode each category keeps its own count, and a message hitting several
			// categories adds one warning to each of them.
			if(Config.custom) {
				if(getVars(player).swear) {
					player.sendMessage(Config.messages[11]);
					getVars(player).swear = false;
					changeWarns(player, true, "swear");
					// Reaching Config.warnings resets the category's count, punishes the player and
					// also cancels the message, even if it was only rewritten above.
					if(Main.instanse.getCustomWarn(player.getName(), "swear") >= Config.warnings) { 
						Main.instanse.writeWarn(player, 0, "swear");
						punish(player);
						e.setCancelled(true);
					}
				}
				if(getVars(player).adv) {
					getVars(player).adv = false;
					changeWarns(player, true, "adv");
					if(Main.instanse.getCustomWarn(player.getName(), "adv") >= Config.warnings) { 
						Main.instanse.writeWarn(player, 0, "adv");
						punish(player);
						e.setCancelled(true);
					}
				}
				if(getVars(player).flood) {
					getVars(player).flood = false;
					changeWarns(player, true, "flood");
					if(Main.instanse.getCustomWarn(player.getName(), "flood") >= Config.warnings) { 
						Main.instanse.writeWarn(player, 0, "flood");
						punish(player);
						e.setCancelled(true);
					}
				}
				if(getVars(player).caps) {
					getVars(player).caps = false;
					changeWarns(player, true, "caps");
					if(Main.instanse.getCustomWarn(player.getName(), "caps") >= Config.warnings) { 
						Main.instanse.writeWarn(player, 0, "caps");
						punish(player);
						e.setCancelled(true);
					}
				}
			} else {
				// Without custom mode, all flags are cleared and one shared warning is added,
				// however many categories the message hit.
				getVars(player).swear = getVars(player).caps = getVars(player).adv = getVars(player).flood = false;
				changeWarns(player, true, "no");
				// punish resets this shared count to zero before scheduling the penalty.
				if(Main.instanse.getWarn(player.getName()) >= Config.warnings) { 
					punish(player);
					e.setCancelled(true);
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void changeWarns(Player player, boolean change, String type) {
        if(Config.warnenable) {
            if(change == true) {
                if(Config.custom) {
                    if(type.equalsIgnoreCase("swear")) {
                        int i = Main.instanse.getCustomWarn(player.getName(), "swear") + 1;
                        Main.instanse.writeWarn(player, i, "swear");
                        player.sendMessage(Config.messages[6] + " for "+ type +": " + Main.instanse.getCustomWarn(player.getName(), "swear") + "/" + Config.warnings);
                        getVars(player).warn = false;
                    } else if(type.equalsIgnoreCase("caps")) {
                        int i = Main.instanse.getCustomWarn(player.getName(), "caps") + 1;
                        Main.instanse.writeWarn(player, i, "caps");
                        player.sendMessage(Config.messages[6] + " for "+ type +": " + Main.instanse.getCustomWarn(player.getName(), "caps") + "/" + Config.warnings);
                        getVars(player).warn = false;
                    } else if(type.equalsIgnoreCase("flood")) {
                        int i = Main.instanse.getCustomWarn(player.getName(), "flood") + 1;
                        Main.instanse.writeWarn(player, i, "flood");
                        player.sendMessage(Config.messages[6] + " for "+ type +": " + Main.instanse.getCustomWarn(player.getName(), "flood") + "/" + Config.warnings);
                        getVars(player).warn = false;
                    } else if(type.equalsIgnoreCase("adv")) {
                        int i = Main.instanse.getCustomWarn(player.getName(), "adv") + 1;
                        Main.instanse.writeWarn(player, i, "adv");
                        player.sendMessage(Config.messages[6] + " for advert: " + Main.instanse.getCustomWarn(player.getName(), "adv") + "/" + Config.warnings);
                        getVars(player).warn = false;
                    }
                } else {
                    int i = Main.instanse.getWarn(player.getName()) + 1;
                    Main.instanse.writeWarn(player, i, "no");
                    player.sendMessage(Config.messages[6] + ": " + Main.instanse.getWarn(player.getName()) + "/" + Config.warnings);
                    getVars(player).warn = false;
                }
            } else {
                int i = Main.instanse.getWarn(player.getName()) - 1;
                Main.instanse.writeWarn(player, i, "no");
                player.sendMessage(Config.messages[7] + ": " + Main.instanse.getWarn(player.getName()) + "/" + Config.warnings);
            }
        }
    }
	
	@SuppressWarnings("deprecation")
    public static void punish(final Player player) {
        // The shared count is reset at once on the calling thread, before the scheduled task runs.
        Main.instanse.writeWarn(player, 0, "no");
        // The server bans, kicks, kills and runs commands only on its main thread, so the
        // punishment runs there in the next tick.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.instanse, new Runnable() {
            public void run() {
                // Only the first enabled penalty among ban, kick, mute and kill is applied.
                if(Config.ban) {
                    player.setBanned(true);
                    // After the player is marked banned, the online player is looked up by name
                    // and kicked with Config.reason.
                    Bukkit.getServer().getPlayer(player.getName()).kickPlayer(Config.reason);
                } else if(Config.kick) {
        	    Bukkit.getServer().getPlayer(player.getName()).kickPlayer(Config.reason);
                } else if(Config.mute) {
                    Main.instanse.mute(player);
                    player.sendMessage(Config.messages[12]);
                } else if(Config.kill) {
                    player.setHealth(0);
                    player.sendMessage(Config.reason);
                }
                // The command is read again from the config on every punishment and runs from the
                // console after any penalty, even when none is enabled. With "say {player}", the
                // console runs "say" followed by the player's name.
                Config.command = Config.config.getString("Punishment.command");
                Config.command = Config.command.replace("{player}", player.getName()).replace("{reason}", Config.reason);
                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), Config.command);
            }
        }, 0L);
      }
}
