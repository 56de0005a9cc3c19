/*
 * Exercises the chat filter through the host's start and run calls, covering the advert check with
 * its whitelist, flood, caps and swearing, the warning limit and mute, and the cg subcommands with
 * their permission refusals. run returns the output lines in order, and the tests compare them in
 * full or by index. The first start logs a metrics line and the word count and writes a two-entry
 * whitelist into config.yml. Warning numbers build up within each test.
 */
package ru.zalrilor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.bukkit.PluginHost;
import org.junit.Test;

public class ZalriLorTest extends PluginHost {
	/**
	 * This is the reply a player gets for a cg subcommand without its node.
	 */
	static final String REFUSED = "[to Bob] §cYou don't have permissions for this command!";

	@Test
	public void startsMetricsAndFillsAnEmptyWhitelist() throws Exception {
		start();
		assertEquals(asList("[INFO] [ZalriLor] Metrics started, sending nothing", "[INFO] [ZalriLor] Loaded 3 blocked words"),
				server.output);
		// These two whitelisted addresses are what the later chat checks let through.
		assertEquals(asList("mc-server.example", "127.0.0.1"), yaml("config.yml").getStringList("Whitelist"));
	}

	@Test
	public void chatFilterCatchesAdvertsFloodCapsAndSwearing() throws Exception {
		start();
		// An IP with a port counts as an advert and is replaced as a whole.
		assertEquals(asList(ADV, warning(1), "<Bob> join <censored> now"), run("Bob: join 1.2.3.4:25565 now"));
		assertEquals(asList(ADV, warning(2), "<Bob> see <censored>"), run("Bob: see play.evil.com"));
		assertEquals(asList("<Bob> at 127.0.0.1 or mc-server.example"), run("Bob: at 127.0.0.1 or mc-server.example"));
		// Same text as before, with an extra space and a case change, still counts as a repeat;
		// the whitelisted addresses stay as typed.
		assertEquals(asList(FLOOD, warning(3), "<Bob> at 127.0.0.1 or MC-server.example"),
				run("Bob: at  127.0.0.1 or MC-server.example"));
		assertEquals(asList(CAPS, warning(4), "<Bob> stop it"), run("Bob: STOP IT"));
		assertEquals(asList("<Bob> OK!"), run("Bob: OK!"));
		assertEquals(asList(SWEAR, warning(5), "<Bob> you <censored>"), run("Bob: you Noob"));
		// an address after a whitelisted one is checked too, whatever its case
		assertEquals(asList(ADV, warning(6), "<Bob> see <censored> or <censored>"), run("Bob: see mc-server.example or EVIL.com"));
	}

	@Test
	public void cancelDropsTheFlaggedMessage() throws Exception {
		start("Cancel", true);
		// With Cancel on, a flagged message is not broadcast at all.
		assertEquals(asList(ADV, warning(1)), run("Bob: evil.com"));
		assertEquals(asList(SWEAR, warning(2)), run("Bob: noob"));
	}

	@Test
	public void operatorsAndIgnoreNodesSkipTheChecks() throws Exception {
		start();
		// ignoreswear skips only the swear check, so caps lowercases the text and noob stays.
		assertEquals(asList(CAPS, warning(1), "<Bob> noob noob"), run("perm Bob zalrilor.ignoreswear", "Bob: NOOB NOOB"));
		assertEquals(asList("<Bob> NOOB evil.com"), run("perm Bob zalrilor.ignoreall", "Bob: NOOB evil.com"));
		// Ann joins as a second player, and op alone lets her swear.
		server.join("Ann");
		assertEquals(asList("<Ann> noob"), run("op Ann", "Ann: noob"));
	}

	@Test
	public void warningsPunishAtTheLimitAndMute() throws Exception {
		start("Warnings.count", 2, "Punishment.kick", false, "Punishment.mute.enable", true);
		run("Bob: noob");
		// At the limit of 2, with kick off and mute on, the muted notice comes before the
		// broadcast, and the count resets to 0.
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 2/2", MUTED, "<Bob> <censored>"), run("Bob: shit"));
		assertEquals(0, yaml("warnings.yml").getInt("Players.Bob.warnings"));
		assertEquals(asList(MUTED), run("Bob: hi"));
		// a warning keeps the mute
		run("cg addwarn Bob");
		assertEquals(asList(MUTED), run("Bob: hi"));
		start("Punishment.ban", true);
		// With ban on and the limit of 2 kept, the addwarn above gave 1, so this one reaches the
		// limit; subList(1, 3) skips the warning line.
		assertEquals(asList("Bob was banned", "Bob was kicked: You are bad boy!"), run("cg addwarn Bob").subList(1, 3));
	}

	@Test
	public void commandsShowHelpListAndChangeWarnings() throws Exception {
		start();
		// A bare cg prints the help, and its first line carries the version.
		assertEquals("[console] ZalriLor v1.2 commands help:", run("cg").get(0));
		assertEquals("[console] §7/cg clear§6 - clear warnings.", run("cg help").get(6));
		assertEquals(asList(warning(1), "[INFO] §aA warning was added to Bob"), run("cg addwarn Bob"));
		// list shows each warned player with their count.
		assertEquals(asList("[console] [ZalriLor] List of warned players:", "[console] §7Bob§r - §61 warnings"), run("cg list"));
		assertEquals(asList("[to Bob] §aA warning was taken from you: 0/10", "[INFO] §aA warning was removed from Bob"),
				run("cg removewarn Bob"));
		assertEquals(asList("[console] [ZalriLor] §cThis player has no warnings"), run("cg removewarn Bob"));
		assertEquals(asList("[console] [ZalriLor] §cPlayer not found"), run("cg addwarn Zed"));
		assertEquals(asList("[console] [ZalriLor] Warnings cleared!", "[console] [ZalriLor] List is empty"),
				run("cg clear", "cg list"));
		// The word is stored lowercased, so zombie is then refused as a duplicate and censored in
		// chat.
		assertEquals(asList("[console] [ZalriLor] §aAdded the word zombie"), run("cg add Zombie"));
		assertEquals(asList("[console] [ZalriLor] §cThis word is already in the list"), run("cg add zombie"));
		assertEquals(asList(SWEAR, warning(1), "<Bob> <censored>"), run("Bob: zombie"));
	}

	@Test
	public void aPlayerNeedsTheCommandsNode() throws Exception {
		start();
		// Without zalrilor.list even list and help are refused.
		assertEquals(asList(REFUSED), run("Bob: /cg list"));
		assertEquals(asList(REFUSED), run("Bob: /cg help"));
		// Once the node is granted, the list reply goes to Bob.
		assertEquals("[to Bob] [ZalriLor] List is empty", run("perm Bob zalrilor.list", "Bob: /cg list").get(0));
	}

	@Test
	public void reloadReadsTheConfigAgain() throws Exception {
		start();
		run("cg add zombie");
		configure("Alternative", "***");
		// Four words: the three defaults plus zombie.
		assertEquals(asList("[INFO] [ZalriLor] [ZalriLor] Loaded 4 blocked words", "[INFO] [ZalriLor] ZalriLor reloaded!"),
				run("cg reload"));
		assertEquals("<Bob> ***", run("Bob: noob").get(2));
		// adding a word keeps what was edited on disk
		run("cg add creeper");
		assertEquals("***", yaml("config.yml").getString("Alternative"));
	}
}
