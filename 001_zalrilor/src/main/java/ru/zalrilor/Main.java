/*
 * Plugin entry point that prepares files, registers the chat listener and handles the cg command.
 * On enable it copies default config.yml, messages.yml and warnings.yml from the jar into the data
 * folder when they are absent, builds the listener from config.yml, and loads the message texts.
 * warnings.yml holds per-player warning counts and mute times; every accessor reloads it from disk
 * and the writers save it straight back, with the methods synchronized because chat threads and
 * commands reach them at once. The command adds swear words, adds or removes warnings and reloads
 * the plugin.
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

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Main extends JavaPlugin implements CommandExecutor {

	public final static Logger _log = Logger.getLogger("Minecraft");
	/**
	 * Filled by loadConfiguration from messages.yml; the listener and commands pick texts by
	 * index, so the order of keys there fixes each index.
	 */
	static String[] messages = new String[13];
	Plugin plugin = this;
	/**
	 * Set in the constructor so the listener's static methods can reach warning storage and the
	 * scheduler owner.
	 */
	public static Main instanse;
	YamlConfiguration config2;

	public Main() {
		instanse = this;
	}

	@Override
	public void onEnable() {

		getCommand("cg").setExecutor(this);
		final File fileConf = new File(this.getDataFolder(), "config.yml");
		// An existing config.yml is never overwritten, so edits on disk survive restarts.
		if (!fileConf.exists()) {
			InputStream resourceAsStream = Main.class
					.getResourceAsStream("/config.yml");

			// The data folder may not exist on first start, and the output stream cannot create
			// it.
			this.getDataFolder().mkdirs();
			try (InputStream in = resourceAsStream;
					FileOutputStream fos = new FileOutputStream(fileConf)) {

				byte[] buff = new byte[4096];
				int n;
				while ((n = resourceAsStream.read(buff)) > 0)
					fos.write(buff, 0, n);
				fos.flush();
				fos.close();
				buff = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		final YamlConfiguration config = YamlConfiguration
				.loadConfiguration(fileConf);
		// Registered before createLang and loadConfiguration, but the listener only reads the
		// messages when chat arrives, after onEnable has finished.
		getServer().getPluginManager().registerEvents(
				new ChatListener(config), this);
		getLogger().info(
				"Loaded " + ChatListener.stopwords.size() + " blocked words");
		createLang();
		// Must follow createLang, which writes messages.yml if it is absent.
		loadConfiguration();
		createWarnings();
	}

	public void onDisable() {
	}

	/**
	 * Copies the jar's default warnings.yml only when none exists, so stored counts and mutes are
	 * kept.
	 */
	public void createWarnings() {
		File flang = new File(this.getDataFolder(), "/warnings.yml");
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

	public void createLang() {
		File flang = new File(this.getDataFolder(), "/messages.yml");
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
	 * Each call reloads warnings.yml from disk, so counts written by writeWarn are seen
	 * immediately. An absent player entry reads as 0. Chat threads and commands share the file,
	 * so its readers and writers take turns.
	 */
	public synchronized int getWarn(Player player) {
		File flang = new File(this.getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		return config2.getInt("Players." + player.getName() + ".warnings");
	}

	/**
	 * The whole file is read, changed and saved within one synchronized call, so concurrent writes
	 * from chat threads cannot interleave.
	 */
	public synchronized void writeWarn(Player player, int i) {
		File flang = new File(this.getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		// createSection makes sure the player's node exists before the counter is set beneath it;
		// an existing node keeps its mute time.
		if (config2.getConfigurationSection("Players." + player.getName()) == null)
			config2.createSection("Players." + player.getName());
		config2.set("Players." + player.getName() + ".warnings", i);
		try {
			config2.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void mute(Player player) {
		File flang = new File(this.getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		// Stores the mute start in whole minutes since the epoch; onChat subtracts it from the
		// current minute and compares with the mute length.
		config2.set("Players." + player.getName() + ".mute", (System
				.currentTimeMillis() / 1000) / 60);
		try {
			config2.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An absent entry reads as 0, which onChat treats as not muted.
	 */
	public synchronized int getMute(Player player) {
		File flang = new File(this.getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		return config2.getInt("Players." + player.getName() + ".mute");
	}

	public synchronized void unMute(Player player) {
		File flang = new File(this.getDataFolder(), "/warnings.yml");
		config2 = YamlConfiguration.loadConfiguration(flang);
		// Zero counts as never muted for the same reason as an absent entry.
		config2.set("Players." + player.getName() + ".mute", 0);
		try {
			config2.save(flang);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void loadConfiguration() {
		File flang = new File(this.getDataFolder(), "/messages.yml");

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
		// Any key missing from messages.yml gives null here and throws.
		for (int i = 0; i < messages.length; i++) {
			// Turns colour codes such as "&c" into the section-sign form the client renders; only
			// digits and lower-case a to f are matched, so "&l" or "&C" stay as written.
			messages[i] = messages[i].replaceAll("&([0-9a-f])", "§$1");
		}

	}

	/**
	 * With PermissionsEx loaded its user permissions decide; otherwise only operators pass every
	 * check.
	 */
	public static boolean hasPermission(final Player player, final String permission) {
		if (Bukkit.getServer().getPluginManager().getPlugin("PermissionsEx") != null) {
			return PermissionsEx.getUser(player).has(permission);
		}
		return player.isOp();
	}

	@SuppressWarnings("deprecation")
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
			// The console may run every subcommand; a player lacking the permission falls through
			// the remaining branches and gets no reply.
			if (args[0].equalsIgnoreCase("reload")
					&& (!(sender instanceof Player) || Main.hasPermission((Player) sender, "zalrilor.reload"))) {
				if (sender instanceof Player) {
					this.setEnabled(false);
					// Disabling and enabling again runs onEnable, which rebuilds the listener from
					// config.yml and reloads the messages.
					this.setEnabled(true);
					sender.sendMessage("[" + plugin.getName() + "] Loaded "
							+ ChatListener.stopwords.size() + " blocked words");
					sender.sendMessage("[" + plugin.getName()
							+ "] ZalriLor reloaded!");
					return true;
				}
				this.setEnabled(false);
				this.setEnabled(true);
				getLogger().info("ZalriLor reloaded!");
				return true;
			} else if (args[0].equalsIgnoreCase("add")
					&& (!(sender instanceof Player) || Main.hasPermission((Player) sender, "zalrilor.addword"))) {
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
				// Whitespace is removed and the word lowercased, so "Bad Word" is stored and
				// checked as "badword".
				if (ChatListener.stopwords.contains(args[1].toLowerCase())) {
					if (sender instanceof Player) {
						sender.sendMessage("[" + plugin.getName() + "] "
								+ messages[0]);
						return true;
					}
					getLogger().info(messages[0]);
					return true;
				}
				// Appends to the listener's live list, so the new word is filtered at once, before
				// the file is saved.
				ChatListener.stopwords.add(ChatListener.stopwords.size(),
						args[1].toLowerCase().trim());
				// Saving goes through the plugin's own config object rather than the
				// YamlConfiguration the listener was built from; it is read again first, so edits
				// made on disk since it was last read are kept.
				this.reloadConfig();
				this.getConfig().set("Swearwords", ChatListener.stopwords);
				this.saveConfig();
				if (sender instanceof Player) {
					sender.sendMessage("[" + plugin.getName() + "] "
							+ messages[1] + " " + args[1].toLowerCase().trim());
					return true;
				}
				getLogger().info(messages[1] + " " + args[1].toLowerCase().trim());
				return true;
			} else if (args[0].equalsIgnoreCase("addwarn")
					&& (!(sender instanceof Player) || Main.hasPermission((Player) sender, "zalrilor.addwarn"))) {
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
				// Only an online player is found by name; otherwise the not-found message is sent.
				Player player = getServer().getPlayer(args[1]);
				if (player != null) {
					// Goes through the same path as a chat offence, so a warning added this way
					// can trigger punishment.
					ChatListener.changeWarns(player, true);
					if (sender instanceof Player) {
						sender.sendMessage(messages[2] + " "
								+ player.getDisplayName());
						return true;
					}
					_log.info(messages[2] + " " + player.getDisplayName());
					return true;
				}
				sender.sendMessage(messages[4]);
				return true;
			} else if (args[0].equalsIgnoreCase("removewarn")
					&& (!(sender instanceof Player) || Main.hasPermission((Player) sender,
							"zalrilor.removewarn"))) {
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
				Player player = getServer().getPlayer(args[1]);
				if (player == null) {
					sender.sendMessage(messages[4]);
					return true;
				}
				// A count of zero is not lowered; the sender gets the zero-warnings message
				// instead.
				if (getWarn(player) != 0) {
					ChatListener.changeWarns(player, false);
					if (sender instanceof Player) {
						sender.sendMessage(messages[3] + " "
								+ player.getDisplayName());
						return true;
					}
					_log.info(messages[3] + " " + player.getDisplayName());
					return true;
				}

				sender.sendMessage(messages[5]);

			}

		}
		// Reached also for unknown subcommands and refused permissions, so the server never prints
		// the command usage.
		return true;
	}

}
