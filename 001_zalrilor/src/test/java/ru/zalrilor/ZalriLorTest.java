/*
 * Drives the chat filter through the host: start() enables the plugin with any key-value pairs set
 * in config.yml, and run() feeds console commands, player chat and control steps such as op, perm
 * and wait, returning the output lines in order. Each test compares those lines and, where it
 * matters, the YAML files in the data folder afterwards. Warning numbers build up across the calls
 * of one test, so each expected number depends on the steps before it. Settings given to an
 * earlier start carry over to a later one in the same test unless overridden.
 */
package ru.zalrilor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.bukkit.PluginHost;
import org.junit.Test;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class ZalriLorTest extends PluginHost {
	@Test
	public void firstStartCopiesTheFilesAndLogsTheWordCount() throws Exception {
		start();
		assertTrue(data("config.yml").exists() && data("messages.yml").exists() && data("warnings.yml").exists());
		assertEquals(asList("[INFO] [ZalriLor] Loaded 3 blocked words"), server.output);
	}

	@Test
	public void chatFilterCatchesFloodCapsAndSwearing() throws Exception {
		start();
		// This clean message passes unchanged and becomes the last message the flood check
		// compares against.
		assertEquals(asList("<Bob> hello there"), run("Bob: hello there"));
		// spaces and case do not make a repeat new
		assertEquals(asList(FLOOD, warning(1), "<Bob> HELLO there"), run("Bob: HELLO  there"));
		// Three upper-case words trip the caps check; the text goes out lowercased and Bob reaches
		// warning 2.
		assertEquals(asList(CAPS, warning(2), "<Bob> stop it now"), run("Bob: STOP IT NOW"));
		// A blocked word matches whatever its case and is replaced by the alternative text.
		assertEquals(asList(SWEAR, warning(3), "<Bob> you <censored>"), run("Bob: you NooB"));
		// Each flagged message stored one warning under Players.Bob.warnings, so three checks give
		// 3.
		assertEquals(3, yaml("warnings.yml").getInt("Players.Bob.warnings"));
	}

	@Test
	public void cancelDropsTheFlaggedMessage() throws Exception {
		start("Cancel", true);
		// With Cancel on, nothing is broadcast; only the reason line and the warning reach the
		// output.
		assertEquals(asList(SWEAR, warning(1)), run("Bob: noob"));
		assertEquals(asList(CAPS, warning(2)), run("Bob: LOUD"));
	}

	@Test
	public void capsCountFromCapsPercentUp() throws Exception {
		// With CapsPercent 50, ABcd has 2 of 4 letters upper case, exactly 50%, and is flagged;
		// ABcde has 2 of 5, 40%, and passes.
		start("CapsPercent", 50);
		assertEquals(asList(CAPS, warning(1), "<Bob> abcd"), run("Bob: ABcd"));
		assertEquals(asList("<Bob> ABcde"), run("Bob: ABcde"));
	}

	@Test
	public void withoutPermissionsExOnlyOperatorsSkipTheChecks() throws Exception {
		start();
		// Without PermissionsEx, operator status alone skips every check, so the swear word goes
		// out unchanged.
		assertEquals(asList("<Bob> noob"), run("op Bob", "Bob: noob"));
	}

	@Test
	public void withPermissionsExItsNodesDecide() throws Exception {
		start();
		// Once PermissionsEx is registered, op no longer exempts Bob; only the nodes granted with
		// perm do.
		server.getPluginManager().addPlugin(new PermissionsEx());
		assertEquals(asList(SWEAR, warning(1), "<Bob> <censored>"), run("op Bob", "Bob: noob"));
		// ignoreswear skips only the swear check, so caps still fires and lowercases the text
		// while noob stays.
		assertEquals(asList(CAPS, warning(2), "<Bob> noob noob"), run("perm Bob zalrilor.ignoreswear", "Bob: NOOB NOOB"));
		// ignoreall skips every check, so even this repeat of the last message passes as typed.
		assertEquals(asList("<Bob> NOOB NOOB"), run("perm Bob zalrilor.ignoreall", "Bob: NOOB NOOB"));
	}

	@Test
	public void theLimitResetsTheCountAndKicks() throws Exception {
		start("Warnings.count", 2);
		// With a limit of 2, this first swear gives warning 1 and the next one reaches the limit.
		run("Bob: noob");
		// the kick runs on the server's thread, in the next tick
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 2/2", "<Bob> <censored>", "Bob was kicked: You are bad boy!"),
				run("Bob: shit", "wait 0"));
		// Reaching the limit resets the stored count to 0.
		assertEquals(0, yaml("warnings.yml").getInt("Players.Bob.warnings"));
	}

	@Test
	public void onlyTheFirstEnabledPunishmentApplies() throws Exception {
		start("Warnings.count", 1, "Punishment.ban", true, "Punishment.kill", true);
		// subList(2, 4) skips the reason and warning lines; the ban and its kick appear, and the
		// enabled kill does not.
		assertEquals(asList("Bob was banned", "Bob was kicked: You are bad boy!"), run("cg addwarn Bob", "wait 0").subList(2, 4));
		// With ban and kick off, kill is left, and the limit of 1 carries over, so one addwarn now
		// kills Bob.
		start("Punishment.ban", false, "Punishment.kick", false);
		assertEquals(asList("Bob died", "[to Bob] You are bad boy!"), run("cg addwarn Bob", "wait 0").subList(2, 4));
	}

	@Test
	public void aMutedPlayerCannotChatForTheMuteMinutes() throws Exception {
		start("Warnings.count", 2, "Punishment.kick", false, "Punishment.mute.enable", true);
		run("Bob: noob");
		// Kick is off and mute is on, so the limit mutes Bob instead, and the muted notice comes
		// after the wait.
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 2/2", "<Bob> <censored>", MUTED), run("Bob: shit", "wait 0"));
		// A muted player's chat is dropped, and only the muted notice is sent.
		assertEquals(asList(MUTED), run("Bob: hi"));
		// a warning keeps the mute
		run("cg addwarn Bob");
		assertEquals(asList(MUTED), run("Bob: hi"));
		// A mute length of 0 minutes ends the stored mute at once, so Bob can chat again.
		start("Punishment.mute.minutes", 0);
		assertEquals(asList("<Bob> hi"), run("Bob: hi"));
	}

	@Test
	public void disabledWarningsCountNothing() throws Exception {
		start("Warnings.enable", false);
		// With warnings off the swear is still censored, but no warning line appears.
		assertEquals(asList(SWEAR, "<Bob> <censored>"), run("Bob: noob"));
	}

	@Test
	public void commandsFromConsoleAndPlayers() throws Exception {
		start();
		assertEquals(asList("[INFO] [ZalriLor] Invalid command!"), run("cg"));
		// Words are stored lowercased, so creeper typed in a different case is refused as a
		// duplicate.
		assertEquals(asList("[INFO] [ZalriLor] §aAdded the word creeper"), run("cg add Creeper"));
		assertEquals(asList("[INFO] [ZalriLor] §cThis word is already in the list"), run("cg add creeper"));
		assertTrue(yaml("config.yml").getStringList("Swearwords").contains("creeper"));
		assertEquals(asList(SWEAR, warning(1), "<Bob> a <censored>"), run("Bob: a creeper"));
		// Bob already has one warning from the swear above, so addwarn makes it 2.
		assertEquals(asList(warning(2), "[INFO] §aA warning was added to Bob"), run("cg addwarn Bob"));
		// removewarn tells Bob the new count against the default limit, 1 of 10.
		assertEquals(asList("[to Bob] §aA warning was taken from you: 1/10", "[INFO] §aA warning was removed from Bob"),
				run("cg removewarn Bob"));
		assertEquals(asList("[console] §cPlayer not found"), run("cg addwarn Zed"));
		assertEquals(asList("[console] §cPlayer not found"), run("cg removewarn Zed"));
		run("cg removewarn Bob");
		// A second removal brought Bob to 0, so a further one is refused.
		assertEquals(asList("[console] §cThis player has no warnings"), run("cg removewarn Bob"));
	}

	@Test
	public void aPlayerNeedsTheCommandsNode() throws Exception {
		start();
		// Without PermissionsEx and without op, Bob's command gives no output at all.
		assertEquals(Collections.emptyList(), run("Bob: /cg addwarn Bob"));
		server.getPluginManager().addPlugin(new PermissionsEx());
		// With the zalrilor.addwarn node, Bob can run it, and the reply goes to him rather than to
		// the log.
		assertEquals(asList(warning(1), "[to Bob] §aA warning was added to Bob"),
				run("perm Bob zalrilor.addwarn", "Bob: /cg addwarn Bob"));
		// A player who sends a bare cg gets the invalid-command message with the plugin prefix.
		assertEquals(asList("[to Bob] [ZalriLor]§4 Invalid command!"), run("Bob: /cg"));
	}

	@Test
	public void reloadReadsTheConfigAgain() throws Exception {
		start();
		run("cg add zombie");
		// configure edits config.yml on disk, so reload has to pick up both the added word and the
		// new alternative.
		configure("Alternative", "***");
		// Four words: the three defaults plus zombie.
		assertEquals(asList("[INFO] [ZalriLor] Loaded 4 blocked words", "[INFO] [ZalriLor] ZalriLor reloaded!"),
				run("cg reload"));
		// Index 2 is the broadcast line after the reason and warning lines, and it shows the new
		// alternative.
		assertEquals("<Bob> ***", run("Bob: noob").get(2));
		// adding a word keeps what was edited on disk
		run("cg add creeper");
		assertEquals("***", yaml("config.yml").getString("Alternative"));
	}
}
