/*
 * Tests drive the chat filter through the console host. Each test starts the plugin with config
 * paths and values given in pairs, feeds it console lines with run and compares the printed lines
 * in order. Within one test the warning numbers keep rising over swearing, adverts, caps and
 * flood, while Custom mode keeps one count per category.
 */
package ru.zalrilor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bukkit.PluginHost;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class ZalriLorTest extends PluginHost {
	/**
	 * No plugin command is named say, so Server.dispatchCommand prints the punishment command as
	 * dispatched instead of running it.
	 */
	static final String COMMAND = "[server] dispatched: say Bob was banned for You are bad boy!";

	@Test
	public void firstStartCopiesTheFiles() throws Exception {
		start();
		assertTrue(data("config.yml").exists() && data("messages.yml").exists() && data("warnings.yml").exists());
		assertEquals(asList("<Bob> hi"), run("Bob: hi"));
	}

	@Test
	public void chatFilterCatchesSwearingAdvertsAndCaps() throws Exception {
		start("Whitelist", asList("noobish", "127.0.0.1"));
		assertEquals(asList(warning(1), "<Bob> you <censored> !"), run("Bob: you N-0-0-B !"));
		assertEquals(asList("<Bob> noobish"), run("Bob: noobish"));
		// Domains and address-with-port both count as adverts and raise the same count as
		// swearing, so the numbers run 2, 3, 4 across categories.
		assertEquals(asList(ADV, warning(2), "<Bob> see <censored>"), run("Bob: see play.evil.com"));
		assertEquals(asList(ADV, warning(3), "<Bob> at <censored>"), run("Bob: at 1.2.3.4:25565"));
		assertEquals(asList("<Bob> go to 127.0.0.1"), run("Bob: go to 127.0.0.1"));
		// A caps message is delivered lowercased; the short "OK!!" below is not flagged.
		assertEquals(asList(CAPS, warning(4), "<Bob> stop it"), run("Bob: STOP IT"));
		assertEquals(asList("<Bob> OK!!"), run("Bob: OK!!"));
	}

	@Test
	public void floodIsTheSameTextOrItsContinuationWithinFloodTime() throws Exception {
		// FloodTime is in seconds, so the repeat 1.1 seconds later falls outside the window.
		start("FloodTime", 1);
		run("Bob: hello there");
		// Case and punctuation don't hide a repeat, a message extending the last one counts too,
		// and flagged floods are still delivered.
		assertEquals(asList(FLOOD, warning(1), "<Bob> Hello, there"), run("Bob: Hello, there"));
		assertEquals(asList(FLOOD, warning(2), "<Bob> hello there again"), run("Bob: hello there again"));
		assertEquals(asList("<Bob> hello there again"), run("wait 1.1", "Bob: hello there again"));
	}

	@Test
	public void eachCheckCanBeSwitchedOffAndCancelDrops() throws Exception {
		start("Swear", false, "Advertisment", false, "Caps", false, "Flood", false);
		// With every check off the repeated line passes; subList(1, 2) picks the second message's
		// output.
		assertEquals(asList("<Bob> NOOB evil.com"), run("Bob: NOOB evil.com", "Bob: NOOB evil.com").subList(1, 2));
		// Cancel drops a flagged message, so only the notices print.
		start("Cancel", true, "Swear", true, "Advertisment", true);
		assertEquals(asList(ADV, warning(1)), run("Bob: evil.com"));
		assertEquals(asList(warning(2)), run("Bob: noob"));
	}

	@Test
	public void operatorsAndIgnoreNodesSkipTheChecks() throws Exception {
		start();
		// ignoreswear skips only the swear check: caps is still caught and the word stays
		// uncensored.
		assertEquals(asList(CAPS, warning(1), "<Bob> noob noob"), run("perm Bob zalrilor.ignoreswear", "Bob: NOOB NOOB"));
		assertEquals(asList("<Bob> NOOB evil.com"), run("perm Bob zalrilor.ignoreall", "Bob: NOOB evil.com"));
		server.join("Ann");
		assertEquals(asList("<Ann> noob"), run("op Ann", "Ann: noob"));
	}

	@Test
	public void aCleanMessageAfterAFlaggedOneAddsNoWarning() throws Exception {
		start();
		run("Bob: STOP IT");
		// The previous message's flags are not kept for the next one.
		assertEquals(asList("<Bob> all good"), run("Bob: all good"));
	}

	@Test
	public void customModeCountsEachCategoryWithItsOwnAlternatives() throws Exception {
		// Custom mode counts each category apart against Warnings.count, with its own notices and
		// replacements.
		start("Custom", true, "Warnings.count", 2);
		assertEquals(asList("[to Bob] §cDo not swear!", "[to Bob] §cYou got a warning for swear: 1/2", "<Bob> you ***"),
				run("Bob: you noob"));
		assertEquals(asList(ADV, "[to Bob] §cYou got a warning for advert: 1/2", "<Bob> at <advert> or <advert>"),
				run("Bob: at 1.2.3.4 or evil.com").subList(1, 4));
		assertEquals(asList("[to Bob] §cDo not swear!", "[to Bob] §cYou got a warning for swear: 2/2",
				"Bob was kicked: You are bad boy!", COMMAND), run("Bob: shit", "wait 0"));
		// the punished category counts from 0 again
		assertEquals(asList("[to Bob] §cDo not swear!", "[to Bob] §cYou got a warning for swear: 1/2", "<Bob> ***"),
				run("join Bob", "Bob: noob"));
		assertEquals(1, Main.instanse.getCustomWarn("Bob", "adv"));
	}

	@Test
	public void theLimitPunishesCancelsRunsTheCommandAndMutes() throws Exception {
		start("Warnings.count", 2);
		run("Bob: noob");
		// the punishment runs on the server's thread, in the next tick
		assertEquals(asList("[to Bob] §cYou got a warning: 2/2", "Bob was kicked: You are bad boy!", COMMAND), run("Bob: shit", "wait 0"));
		// Reaching the limit puts the shared count back to 0.
		assertEquals(0, yaml("warnings.yml").getInt("Players.Bob.warnings"));
		start("Warnings.count", 1, "Punishment.kick", false, "Punishment.mute.enable", true);
		assertEquals(asList("[to Bob] §cYou got a warning: 1/1", MUTED, COMMAND), run("Bob: noob", "wait 0"));
		assertEquals(asList(MUTED, "[INFO] Bob tried to speak, but is muted."), run("Bob: hi"));
		YamlConfiguration warnings = yaml("warnings.yml");
		// The mute end is kept in minutes since the epoch, so an end at the current minute already
		// lets Bob speak.
		warnings.set("Players.Bob.mute", System.currentTimeMillis() / 1000 / 60);
		warnings.save(data("warnings.yml"));
		assertEquals(asList("<Bob> hi"), run("Bob: hi"));
	}
}
