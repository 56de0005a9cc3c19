// Stand-in for Bukkit's server: the console host of shared/PROJECT.md. It loads a plugin jar, gives it
// its data folder and enables it, turns the lines it reads into players, chat and commands, and prints
// what players receive and what befalls them. Nothing of Minecraft itself is here.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Server {
	/** Every line the host printed, in order. */
	public final List<String> output = new ArrayList<String>();
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Thread mainThread = Thread.currentThread();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[console] " + message);
		}
	};

	/** A server whose plugins/ folder is in folder; it prints to out, or only records when out is null. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers())
			root.removeHandler(handler);
		root.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage()
						+ (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public void print(String line) {
		output.add(line);
		if (out != null)
			out.println(line);
	}

	/** As Bukkit does, refuses what only the server's own thread may do when another thread asks. */
	public void checkMainThread(String what) {
		if (Thread.currentThread() != mainThread)
			throw new IllegalStateException("Asynchronous " + what + "!");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Fixed here, unlike Bukkit, which reports the running build.
	 */
	public String getBukkitVersion() {
		return "1.4.7-R1.0";
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * Exact name in any case only; Bukkit's also accepts a name prefix.
	 */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/** Runs a plugin's command; any other line goes to the vanilla server, which is not rebuilt. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		checkMainThread("command dispatch");
		String[] words = line.split(" ");
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			print("[server] dispatched: " + line);
			return false;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** Loads the plugin whose plugin.yml the loader holds, gives it plugins/NAME/ and enables it. */
	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor()
				.newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		for (Object name : description.getCommands())
			commands.put(name.toString().toLowerCase(), new PluginCommand(name.toString()));
		pluginManager.addPlugin(plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	/**
	 * No join event is fired, unlike Bukkit.
	 */
	public Player join(String name) {
		Player player = new Player(name);
		players.put(name.toLowerCase(), player);
		return player;
	}

	public void quit(Player player) {
		players.remove(player.getName().toLowerCase());
	}

	/** What a player types: a command when it starts with "/", else chat. */
	public void type(Player player, String text) throws InterruptedException {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled())
				dispatchCommand(player, event.getMessage().substring(1));
			return;
		}
		AsyncPlayerChatEvent async = new AsyncPlayerChatEvent(player, text);
		// Bukkit fires it on the player's connection thread, not the server's.
		Thread chatThread = new Thread(() -> pluginManager.callEvent(async));
		chatThread.start();
		chatThread.join();
		PlayerChatEvent chat = new PlayerChatEvent(player, async.getMessage());
		chat.setCancelled(async.isCancelled());
		pluginManager.callEvent(chat);
		if (!chat.isCancelled())
			print("<" + player.getDisplayName() + "> " + chat.getMessage());
	}

	/** One console line, as shared/PROJECT.md lists them; tasks that fell due run first. */
	public void line(String line) throws InterruptedException {
		scheduler.runDueTasks();
		String[] words = line.split(" ", 3);
		int colon = line.indexOf(": ");
		if (words[0].equals("join") && words.length == 2) {
			join(words[1]);
		} else if (words[0].equals("op") && words.length == 2) {
			getPlayer(words[1]).setOp(true);
		} else if (words[0].equals("perm") && words.length == 3) {
			getPlayer(words[1]).grant(words[2]);
		} else if (words[0].equals("wait") && words.length == 2) {
			Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
			scheduler.runDueTasks();
		} else if (colon > 0 && getPlayer(line.substring(0, colon)) != null) {
			type(getPlayer(line.substring(0, colon)), line.substring(colon + 2));
		} else {
			dispatchCommand(console, line);
		}
	}

	/** java -jar HOST.jar [--pex] PART.jar: reads console lines until "stop" or the end of input. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."),
				new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		for (String arg : args) {
			if (arg.equals("--pex"))
				server.pluginManager.addPlugin(new PermissionsEx());
			else
				server.load(new URLClassLoader(new URL[] { new File(arg).toURI().toURL() },
						Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			try {
				server.line(line);
			} catch (RuntimeException e) {
				server.print("[server] " + e);
			}
		}
	}
}
