/*
 * Covers the defaults written back on start and reload, swear matching with character replacements
 * and a whitelist, a switch for each check, the timed flood window, punishment commands, mutes
 * that block chosen commands, word export, and the update check against a local HTTP server. Most
 * tests start with CheckUpdates false so that starting makes no request. The last test serves a
 * version string itself and counts the requests. Settings given to start carry over to later
 * starts in the same test, and run returns the output lines in order.
 */
package ru.zalrilor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.PluginHost;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ZalriLorTest extends PluginHost {
	static final String REFUSED = "[to Bob] §cYou don't have permissions for this command!";

	@Test
	public void startAndReloadWriteTheMissingDefaults() throws Exception {
		start();
		assertTrue(server.output.contains("[INFO] [ZalriLor] Loaded 3 words"));
		assertEquals(asList("play-server.example", "127.0.0.1"), yaml("config.yml").getStringList("Whitelist"));
		// Null values remove these keys; start and then reload must write the missing defaults
		// back.
		start("CheckUpdates", false, "Caps", null, "Replacements", null, "Punishment.mute.block-cmds", null);
		configure("FloodTime", null);
		run("cg reload");
		YamlConfiguration config = yaml("config.yml");
		assertEquals(true, config.get("Caps"));
		// Each replacement maps a character to a letter before matching, so 0 counts as o.
		assertEquals(asList("0|o", "1|l", "@|a"), config.getStringList("Replacements"));
		assertEquals(asList("/me", "/tell", "/msg"), config.getStringList("Punishment.mute.block-cmds"));
		assertEquals(10, config.getInt("FloodTime"));
	}

	@Test
	public void chatFilterCatchesSwearingAdvertsAndCaps() throws Exception {
		// The whitelist here holds a word that contains a blocked word, to show that whitelisting
		// overrides the swear check.
		start("CheckUpdates", false, "Whitelist", asList("noobish", "127.0.0.1"));
		// With 0 read as o, the hyphens do not hide noob; the trailing ! stays outside the
		// replacement.
		assertEquals(asList(SWEAR, warning(1), "<Bob> you <censored> !"), run("Bob: you N-0-0-B !"));
		// noobs contains noob and is censored as a whole word.
		assertEquals(asList(SWEAR, warning(2), "<Bob> <censored>"), run("Bob: noobs"));
		assertEquals(asList("<Bob> noobish"), run("Bob: noobish"));
		assertEquals(asList(ADV, warning(3), "<Bob> see <censored>"), run("Bob: see play.evil.com"));
		assertEquals(asList(ADV, warning(4), "<Bob> at <censored>"), run("Bob: at 1.2.3.4:25565"));
		assertEquals(asList("<Bob> go to 127.0.0.1"), run("Bob: go to 127.0.0.1"));
		assertEquals(asList(CAPS, warning(5), "<Bob> stop it"), run("Bob: STOP IT"));
		// OK!! is upper-case text that the caps check lets through.
		assertEquals(asList("<Bob> OK!!"), run("Bob: OK!!"));
	}

	@Test
	public void eachCheckCanBeSwitchedOff() throws Exception {
		start("CheckUpdates", false, "Swear", false, "Advertisment", false, "Caps", false, "Flood", false);
		assertEquals(asList("<Bob> NOOB evil.com"), run("Bob: NOOB evil.com"));
		// The repeat passes too, so the flood check is off as well.
		assertEquals(asList("<Bob> NOOB evil.com"), run("Bob: NOOB evil.com"));
	}

	@Test
	public void floodIsARepeatWhileTheWindowRestartedByEachMessageIsOpen() throws Exception {
		start("CheckUpdates", false, "FloodTime", 1);
		run("Bob: hello there");
		// 0.7 s after the first message, inside the 1 s window; the comma and the capital do not
		// make the text new.
		assertEquals(asList(FLOOD, warning(1), "<Bob> Hello, there"), run("wait 0.7", "Bob: Hello, there"));
		// 1.4 s after the first but only 0.7 s after the last; each message restarted the window,
		// so this is still flood.
		assertEquals(asList(FLOOD, warning(2), "<Bob> hello there"), run("wait 0.7", "Bob: hello there"));
		// 1.2 s is past the window, so the same text passes.
		assertEquals(asList("<Bob> hello there"), run("wait 1.2", "Bob: hello there"));
	}

	@Test
	public void theLimitPunishesCancelsAndRunsTheCommand() throws Exception {
		start("CheckUpdates", false, "Warnings.count", 2);
		run("Bob: noob");
		// At the limit, the kick and the configured command, filled in with the player and the
		// reason, follow the warning, and the flagged message is not broadcast.
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 2/2", "Bob was kicked: You are bad boy!",
				"[server] dispatched: say Bob was banned for You are bad boy!"), run("Bob: shit"));
		// The count resets to 0 after the punishment.
		assertEquals(0, yaml("warnings.yml").getInt("Players.Bob.warnings"));
	}

	@Test
	public void aMutedPlayerCannotChatOrUseBlockedCommands() throws Exception {
		start("CheckUpdates", false, "Warnings.count", 1, "Punishment.kick", false, "Punishment.mute.enable", true);
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 1/1", MUTED,
				"[server] dispatched: say Bob was banned for You are bad boy!"), run("Bob: noob"));
		// Muted chat is refused and also logged to the console.
		assertEquals(asList(MUTED, "[INFO] Bob tried to speak, but is muted."), run("Bob: hi"));
		// /me is in block-cmds and is refused; /spawn is not in the list and is dispatched.
		assertEquals(asList(MUTED), run("Bob: /me waves"));
		assertEquals(asList("[server] dispatched: spawn"), run("Bob: /spawn"));
		// warnings given and taken keep the mute
		run("cg addwarn Bob", "cg removewarn Bob");
		assertEquals(asList(MUTED, "[INFO] Bob tried to speak, but is muted."), run("Bob: hi"));
		// A mute length of 0 ends the mute at once.
		start("Punishment.mute.minutes", 0);
		assertEquals(asList("<Bob> hi"), run("Bob: hi"));
	}

	@Test
	public void commandsListExportAddAndChangeWarnings() throws Exception {
		start("CheckUpdates", false);
		// A bare cg prints nine help lines.
		assertEquals(9, run("cg").size());
		assertEquals(asList("[console] [ZalriLor] List is empty"), run("cg list"));
		assertEquals(asList(warning(1), "[INFO] §aA warning was added to Bob"), run("cg addwarn Bob"));
		assertEquals(asList("[console] [ZalriLor] List of warned players:", "[console] §7Bob§r - §61 warnings"), run("cg list"));
		assertEquals(asList("[to Bob] §aA warning was taken from you: 0/10", "[INFO] §aA warning was removed from Bob"),
				run("cg removewarn Bob"));
		// At 0 warnings the heading prints with no entries, unlike the empty-list reply seen
		// before.
		assertEquals(asList("[console] [ZalriLor] List of warned players:"), run("cg list"));
		assertEquals(asList("[console] [ZalriLor] §cThis player has no warnings"), run("cg removewarn Bob"));
		assertEquals(asList("[console] [ZalriLor] §cPlayer not found"), run("cg addwarn Zed"));
		assertEquals(asList("[console] [ZalriLor] Warnings cleared!", "[console] [ZalriLor] List is empty"),
				run("cg clear", "cg list"));
		// Swearwords is already a single string, so export reports the new format.
		assertEquals(asList("[console] [ZalriLor] You are using new config"), run("cg export"));
		configure("Swearwords", asList("noob", "zombie"));
		// A list of two words is joined with | into the single string.
		assertEquals(asList("[console] [ZalriLor] Exported 2 words"), run("cg export"));
		assertEquals("noob|zombie", yaml("config.yml").getString("Swearwords"));
		assertEquals(asList("[console] [ZalriLor] §aAdded the word creeper"), run("cg add Creeper"));
		assertEquals(asList("[console] [ZalriLor] §cThis word is already in the list"), run("cg add creeper"));
		// creepers contains the added creeper and is censored whole.
		assertEquals(asList(SWEAR, warning(1), "<Bob> <censored>"), run("Bob: creepers"));
		// adding a word keeps what was edited on disk
		configure("Alternative", "***");
		run("cg reload", "cg add zombie");
		assertEquals("***", yaml("config.yml").getString("Alternative"));
	}

	@Test
	public void aPlayerNeedsTheCommandsNode() throws Exception {
		start("CheckUpdates", false);
		assertEquals(asList(REFUSED), run("Bob: /cg clear"));
		assertEquals(asList("[to Bob] [ZalriLor] Warnings cleared!"), run("perm Bob zalrilor.clear", "Bob: /cg clear"));
	}

	@Test
	public void theStartLogsANewerVersion() throws Exception {
		// asked counts requests; newest is a one-element array so the handler lambda sees the
		// value changed later in the test.
		AtomicInteger asked = new AtomicInteger();
		// Port 0 takes a free port, which is read back to build UpdateURL.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		String[] newest = { "9.9\n" };
		http.createContext("/version", exchange -> {
			asked.incrementAndGet();
			byte[] body = newest[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			start("UpdateURL", "http://localhost:" + http.getAddress().getPort() + "/version");
			// The reply is trimmed, so 9.9 is logged without its line break.
			assertTrue(server.output.contains("[INFO] [ZalriLor] New version 9.9 is out, you are using 1.3"));
			// Now the reply equals the running version, and no new-version line is logged.
			newest[0] = "1.3";
			start();
			assertTrue(server.output.contains("[INFO] [ZalriLor] Loaded 3 words"));
			// Only the start's own two lines are logged.
			assertEquals(2, server.output.size());
			start("CheckUpdates", false);
			// With CheckUpdates off no request is made, so the count stays at the two earlier
			// starts.
			assertEquals(2, asked.get());
		} finally {
			http.stop(0);
		}
		// With the server stopped, start still completes and loads the words.
		start("CheckUpdates", true);
		assertTrue(server.output.contains("[INFO] [ZalriLor] Loaded 3 words"));
	}
}
