package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * What the parts' tests share: the stand-in host in a temporary folder, with the part's Main enabled
 * from its plugin.yml on the test class path.
 */
public abstract class PluginHost {
	/** What the parts' bundled messages.yml tells Bob. */
	protected static final String SWEAR = "[to Bob] §cDo not swear!", CAPS = "[to Bob] §cDo not write in capitals!",
			FLOOD = "[to Bob] §cDo not repeat yourself!", ADV = "[to Bob] §cNo advertising!",
			MUTED = "[to Bob] §cYou are muted!";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Server server;

	/**
	 * Starts the part, or starts it again, and lets Bob join. With no settings the part copies its files
	 * itself on the first start.
	 */
	protected void start(Object... settings) throws Exception {
		if (settings.length > 0)
			configure(settings);
		server = new Server(folder.getRoot(), null);
		server.load(getClass().getClassLoader());
		server.join("Bob");
	}

	/** Sets pairs of a config.yml path and its value, in the bundled config.yml on the first start. */
	protected void configure(Object... settings) throws IOException {
		File file = data("config.yml");
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
		}
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		for (int i = 0; i < settings.length; i += 2)
			config.set((String) settings[i], settings[i + 1]);
		config.save(file);
	}

	protected File data(String name) {
		return new File(folder.getRoot(), "plugins/ZalriLor/" + name);
	}

	protected YamlConfiguration yaml(String name) {
		return YamlConfiguration.loadConfiguration(data(name));
	}

	/** Bob's warning count, of the bundled config's 10. */
	protected static String warning(int count) {
		return "[to Bob] §cYou got a warning: " + count + "/10";
	}

	/** Gives the console lines to the host and returns what it printed meanwhile. */
	protected List<String> run(String... lines) throws InterruptedException {
		int from = server.output.size();
		for (String line : lines)
			server.line(line);
		return new ArrayList<String>(server.output.subList(from, server.output.size()));
	}
}
