/*
 * Plugin entry point. On enable it copies the bundled config.yml, messages.yml and warnings.yml
 * into the data folder when they are absent, loads the filter settings and message texts, and
 * registers the chat listener. It also provides the storage the listener relies on: warning counts
 * and mute times keyed by player name in warnings.yml, read from disk on each call. Its permission
 * check prefers PermissionsEx and otherwise falls back to operator status. The cg command reloads
 * settings, adds a blocked word, and adds or removes warnings.
 */
package ru.zalrilor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Main extends JavaPlugin implements CommandExecutor {
	public static final Logger _log = Logger.getLogger("Minecraft");
	/**
	 * Filled by loadConfiguration from messages.yml keys in a fixed order; ChatListener reads them
	 * by index, such as 10 for adverts and 12 for muted.
	 */
	static String[] messages = new String[13];
	Plugin plugin = this;
	/**
	 * Set in the constructor, so ChatListener's static methods can reach the storage methods.
	 */
	public static Main instanse;
	/**
	 * Used only to call loadConfig. The settings it fills are static, so loading through it also
	 * configures the listener registered in onEnable.
	 */
	public static ChatListener cl = new ChatListener();
	static YamlConfiguration config2;
	/**
	 * Set in onEnable before ChatListener.loadConfig reads it.
	 */
	public static File fileConf;

	public Main() {
		Main.instanse = this;
	}

	/**
	 * The order matters: config.yml must exist before loadConfig reads it, and messages.yml must
	 * exist before loadConfiguration reads it.
	 */
	public void onEnable() {
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			
			// A failure to start metrics is only logged, and enabling continues.
			_log.info("\u0425\u0435\u0440\u043d\u044f \u0441 \u043c\u0435\u0442\u0440\u0438\u043a\u043e\u0439");
		}
		
		getCommand("cg").setExecutor(this);
		fileConf = new File(this.getDataFolder(), "config.yml");
		// The default is copied only when no file exists, so edits made on disk survive restarts.
		if (!fileConf.exists()) {
			InputStream in = Main.class.getResourceAsStream("/config.yml");
			getDataFolder().mkdirs();
			try (InputStream resource = in; FileOutputStream fos = new FileOutputStream(fileConf)) {
				byte[] buff = new byte[4096];
				int n;
				while ((n = in.read(buff)) > 0) {
					fos.write(buff, 0, n);
				}
				fos.flush();
				fos.close();
				buff = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// This listener is a separate object from cl. It shares the static settings but keeps its
		// own flood map.
		getServer().getPluginManager().registerEvents(new ChatListener(), this);
		cl.loadConfig();
		getLogger().info(
				"Loaded " + ChatListener.stopwords.size() + " blocked words");
		createLang();
		loadConfiguration();

		createWarnings();
	}

	public void onDisable() {
	}

	/**
	 * Copies the bundled warnings.yml if it is absent; any error is printed and startup continues.
	 */
	public void createWarnings() {
		File flang = new File(getDataFolder(), "/warnings.yml");
		if (!flang.exists()) {
			try (InputStream in = Main.class
					.getResourceAsStream("/warnings.yml");
					OutputStream out = new FileOutputStream(flang)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();

				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same copy-if-absent step for messages.yml, which loadConfiguration needs.
	 */
	public void createLang() {
		File flang = new File(getDataFolder(), "/messages.yml");
		if (!flang.exists()) {
			try (InputStream in = Main.class
					.getResourceAsStream("/messages.yml");
					OutputStream out = new FileOutputStream(flang)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();

				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads the file again on each call, so a value written by writeWarn is seen at once. A player
	 * with no entry gets 0.
	 */
	public int getWarn(Player player) {
		File flang = new File(getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		return config2.getInt("Players." + player.getName() + ".warnings");
	}

	public void writeWarn(Player player, int i) {
		File flang = new File(getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		// Entries are keyed by player name, not display name. An existing entry keeps its mute
		// time.
		if (config2.getConfigurationSection("Players." + player.getName()) == null)
			config2.createSection("Players." + player.getName());
		config2.set("Players." + player.getName() + ".warnings", i);

		try {
			config2.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the current time in whole minutes since the epoch; onChat compares the elapsed
	 * minutes against mutetime.
	 */
	public void mute(Player player) {
		File flang = new File(getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		config2.set("Players." + player.getName() + ".mute",
				System.currentTimeMillis() / 1000 / 60);
		try {
			config2.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 for a player never muted, which onChat treats as a mute that has long expired.
	 */
	public int getMute(Player player) {
		File flang = new File(getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		return config2.getInt("Players." + player.getName() + ".mute");

	}

	/**
	 * Storing 0 has the same effect in onChat as never having been muted.
	 */
	public void unMute(Player player) {
		File flang = new File(getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		config2.set("Players." + player.getName() + ".mute", 0);
		try {
			config2.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void loadConfiguration() {

		File flang = new File(getDataFolder(), "/messages.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		messages[0] = config2.getString("wordexist");
		messages[1] = config2.getString("newword");
		messages[2] = config2.getString("addwarns");
		messages[3] = config2.getString("remwarns");
		messages[4] = config2.getString("plnotfound");
		messages[5] = config2.getString("warnszero");
		messages[6] = config2.getString("getwarn");
		messages[7] = config2.getString("remwarn");
		messages[8] = config2.getString("caps");
		messages[9] = config2.getString("flood");
		messages[10] = config2.getString("adv");
		messages[11] = config2.getString("swear");
		messages[12] = config2.getString("muted");
		// Every key must exist in messages.yml or this throws on null. "&c" becomes "§c".
		for (int i = 0; i < messages.length; i++) {
			messages[i] = messages[i].replaceAll("&([0-9a-f])", "§$1");
		}

	}

	/**
	 * When PermissionsEx is loaded, only its data decides and op status plays no part. Without it,
	 * operators hold every permission and no one else holds any.
	 */
	public static boolean hasPermission(Player player, String permission) {
		if (Bukkit.getServer().getPluginManager().getPlugin("PermissionsEx") != null) {
			PermissionUser user = PermissionsEx.getUser(player);
			if (user.has(permission)) {
				return true;
			}
		} else {
			if (player.isOp()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The subcommands are reload, add, addwarn and removewarn. A player needs the matching
	 * permission for each, while the console may use all of them. An unknown subcommand or a
	 * missing permission falls through silently, and true is returned in every case, so Bukkit
	 * shows no usage text.
	 */
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		if (command.getName().equalsIgnoreCase("cg")) {
			if (args.length < 1) {
				if (sender instanceof Player) {
					sender.sendMessage("[" + plugin.getName() + "]"
							+ ChatColor.DARK_RED + " Invalid command!");
					return true;
				}
				getLogger().info("Invalid command!");
				return true;
			}
			
			// Messages are reloaded before the filter settings. Both branches do the same work and
			// differ only in where the result is reported.
			if (args[0].equalsIgnoreCase("reload") && (!(sender instanceof Player) || Main.hasPermission((Player)sender, "zalrilor.reload"))) {

				if (sender instanceof Player) {
					loadConfiguration();
					cl.loadConfig();
					sender.sendMessage("[" + plugin.getName()
							+ "] Loaded " + ChatListener.stopwords.size()
							+ " blocked words");
					sender.sendMessage("[" + plugin.getName()
							+ "] ZalriLor reloaded!");
					return true;
				} else {
					loadConfiguration();
					cl.loadConfig();
					getLogger().info(
							"[" + plugin.getName() + "] Loaded "
									+ ChatListener.stopwords.size()
									+ " blocked words");
					getLogger().info("ZalriLor reloaded!");
					return true;
				}
			}

			if (args[0].equalsIgnoreCase("add") && (!(sender instanceof Player) || Main.hasPermission((Player)sender, "zalrilor.addword"))) {
				if (args.length < 2) {
					if (sender instanceof Player) {
						sender.sendMessage("[" + plugin.getName() + "]"
								+ ChatColor.DARK_RED + " Invalid command!");
						return true;
					}
					getLogger().info("Invalid command!");
					return true;
				}

				// Whitespace is stripped and only args[1] is used, so a stored word never contains
				// spaces.
				args[1] = args[1].replaceAll("\\s+", "");

				// Words are stored lower-cased, so the duplicate check lower-cases too.
				if (ChatListener.stopwords.contains(args[1].toLowerCase())) {
					if (sender instanceof Player) {
						sender.sendMessage("[" + plugin.getName() + "] "
								+ messages[0]);
						return true;
					}
					getLogger().info(messages[0]);
					return true;
				}

				// Appends to the list that the listener reads, so the word applies to chat at once
				// without a reload.
				ChatListener.stopwords.add(ChatListener.stopwords.size(),
						args[1].toLowerCase().trim());
				// Writes through the plugin's getConfig rather than the YamlConfiguration that
				// ChatListener loaded; it is read again first, so edits made on disk since are kept.
				reloadConfig();
				getConfig().set("Swearwords", ChatListener.stopwords);
				saveConfig();

				if (sender instanceof Player) {
					sender.sendMessage("[" + plugin.getName() + "] "
							+ messages[1] + " " + args[1].toLowerCase().trim());
					return true;
				}
				getLogger()
						.info(messages[1] + " "
								+ args[1].toLowerCase().trim());
				return true;
			}

			if (args[0].equalsIgnoreCase("addwarn") && (!(sender instanceof Player) || Main.hasPermission((Player)sender, "zalrilor.addwarn"))) {
				if (args.length < 2) {
					if (sender instanceof Player) {
						sender.sendMessage("[" + plugin.getName() + "]"
								+ ChatColor.DARK_RED + " Invalid command!");
						return true;
					}
					getLogger().info("Invalid command!");
					return true;
				}

				args[1] = args[1].replaceAll("\\s+", "");
				// Looks up an online player by name. When no player is found, the not-found
				// message is sent.
				Player player = Bukkit.getServer().getPlayer(args[1]);

				if (player != null) {
					// Can call punish immediately if this warning reaches the limit.
					ChatListener.changeWarns(player, true);
					if (sender instanceof Player) {
						sender.sendMessage(messages[2] + " "
								+ player.getDisplayName());
					}else{
					_log.info(messages[2] + " " + player.getDisplayName());
					}
					return true;
				}
				sender.sendMessage(messages[4]);
				return true;
				
			}
			if (args[0].equalsIgnoreCase("removewarn") && (!(sender instanceof Player) || Main.hasPermission((Player)sender, "zalrilor.removewarn"))) {
				if (args.length < 2) {
					if (sender instanceof Player) {
						sender.sendMessage("[" + plugin.getName() + "]"
								+ ChatColor.DARK_RED + " Invalid command!");
						return true;
					}
					getLogger().info("Invalid command!");
					return true;
				}

				args[1] = args[1].replaceAll("\\s+", "");
				Player player = Bukkit.getServer().getPlayer(args[1]);

				if (player == null) {
					sender.sendMessage(messages[4]);
					return true;
				}
				// A count of zero is left unchanged and reported with messages[5].
				if (getWarn(player) != 0) {
					// changeWarns checks the limit after removing as well, so a count still at or
					// above it triggers punish.
					ChatListener.changeWarns(player, false);
					if (sender instanceof Player) {
						sender.sendMessage(messages[3] + " "
								+ player.getDisplayName());
					}else{
					_log.info(messages[3] + " " + player.getDisplayName());
					}
					return true;
				}
				sender.sendMessage(messages[5]);
			}

		}

		return true;
	}
}
