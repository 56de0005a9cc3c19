/*
 * Tests the chat filter under both permission schemes: without PermissionsEx only op skips the
 * checks, and with it the granted nodes decide. Also covers advert replacement around a whitelist,
 * flood, caps and swearing, punishment at the warning limit, and the cg subcommands including
 * reload. start takes settings, and run feeds commands and chat and returns the output lines in
 * order. Warning numbers build up across each test.
 */
package ru.zalrilor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.bukkit.PluginHost;
import org.junit.Test;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class ZalriLorTest extends PluginHost {
	@Test
	public void startsMetricsAndFillsAnEmptyWhitelist() throws Exception {
		start();
		assertEquals(asList("[INFO] [ZalriLor] Metrics started, sending nothing", "[INFO] [ZalriLor] Loaded 3 blocked words"),
				server.output);
		assertEquals(asList("allowed-site.example", "127.0.0.1"), yaml("config.yml").getStringList("Whitelist"));
	}

	@Test
	public void chatFilterCatchesAdvertsFloodCapsAndSwearing() throws Exception {
		start();
		// Each address gives its own reason line, but the message gets a single warning.
		assertEquals(asList(ADV, ADV, warning(1), "<Bob> see <censored> or <censored>"), run("Bob: see evil.com or 1.2.3.4"));
		// Both whitelisted addresses pass unchanged.
		assertEquals(asList("<Bob> at 127.0.0.1 or allowed-site.example"), run("Bob: at 127.0.0.1 or allowed-site.example"));
		// An extra space and a capital do not make the repeat new, so flood fires.
		assertEquals(asList(FLOOD, warning(2), "<Bob> At 127.0.0.1 or allowed-site.example"),
				run("Bob: At  127.0.0.1 or allowed-site.example"));
		assertEquals(asList(CAPS, warning(3), "<Bob> stop it"), run("Bob: STOP IT"));
		assertEquals(asList("<Bob> OK!"), run("Bob: OK!"));
		assertEquals(asList(SWEAR, warning(4), "<Bob> you <censored>"), run("Bob: you Noob"));
		// Adverts match whatever their case.
		assertEquals(asList(ADV, warning(5), "<Bob> see <censored>"), run("Bob: see EVIL.COM"));
	}

	@Test
	public void cancelDropsTheFlaggedMessage() throws Exception {
		start("Cancel", true);
		assertEquals(asList(ADV, warning(1)), run("Bob: evil.com"));
		assertEquals(asList(SWEAR, warning(2)), run("Bob: noob"));
	}

	@Test
	public void withoutPermissionsExOnlyOperatorsSkipTheChecks() throws Exception {
		start();
		// Without PermissionsEx the ignoreall node is not honoured, so the swear is caught.
		assertEquals(asList(SWEAR, warning(1), "<Bob> <censored>"), run("perm Bob zalrilor.ignoreall", "Bob: noob"));
		// Op passes every check, the advert included.
		assertEquals(asList("<Bob> noob evil.com"), run("op Bob", "Bob: noob evil.com"));
	}

	@Test
	public void withPermissionsExItsNodesDecide() throws Exception {
		start();
		server.getPluginManager().addPlugin(new PermissionsEx());
		// With PermissionsEx registered, op alone no longer exempts Bob.
		assertEquals(asList(ADV, warning(1), "<Bob> <censored>"), run("op Bob", "Bob: evil.com"));
		// ignoreswear skips only swearing, so caps lowercases the text and noob stays.
		assertEquals(asList(CAPS, warning(2), "<Bob> noob noob"), run("perm Bob zalrilor.ignoreswear", "Bob: NOOB NOOB"));
		assertEquals(asList("<Bob> NOOB evil.com"), run("perm Bob zalrilor.ignoreall", "Bob: NOOB evil.com"));
	}

	@Test
	public void warningsPunishAtTheLimitAndMute() throws Exception {
		start("Warnings.count", 2, "Punishment.kick", false, "Punishment.mute.enable", true);
		run("Bob: noob");
		// With mute on and kick off, the muted notice comes before the broadcast at the limit of
		// 2.
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 2/2", MUTED, "<Bob> <censored>"), run("Bob: shit"));
		assertEquals(0, yaml("warnings.yml").getInt("Players.Bob.warnings"));
		assertEquals(asList(MUTED), run("Bob: hi"));
		// a warning keeps the mute
		run("cg addwarn Bob");
		assertEquals(asList(MUTED), run("Bob: hi"));
		// After the reset, the addwarn above left Bob at 1, so this addwarn reaches 2 and kills
		// him; subList(1, 3) skips the warning line.
		start("Punishment.mute.enable", false, "Punishment.kill", true, "Punishment.mute.minutes", 0);
		assertEquals(asList("Bob died", "[to Bob] You are bad boy!"), run("cg addwarn Bob").subList(1, 3));
	}

	@Test
	public void commandsAddWordsAndChangeWarnings() throws Exception {
		start();
		assertEquals(asList("[INFO] [ZalriLor] Invalid command!"), run("cg"));
		// Words are lowercased when added, so zombie is then a duplicate.
		assertEquals(asList("[INFO] [ZalriLor] §aAdded the word zombie"), run("cg add Zombie"));
		assertEquals(asList("[INFO] [ZalriLor] §cThis word is already in the list"), run("cg add zombie"));
		assertEquals(asList(SWEAR, warning(1), "<Bob> <censored>"), run("Bob: zombie"));
		// This continues from the swear warning above, so it is warning 2.
		assertEquals(asList(warning(2), "[INFO] §aA warning was added to Bob"), run("cg addwarn Bob"));
		// The reply shows the new count against the default limit of 10.
		assertEquals(asList("[to Bob] §aA warning was taken from you: 1/10", "[INFO] §aA warning was removed from Bob"),
				run("cg removewarn Bob"));
		run("cg removewarn Bob");
		// Two removals took Bob to 0, so a third is refused.
		assertEquals(asList("[console] §cThis player has no warnings"), run("cg removewarn Bob"));
		assertEquals(asList("[console] §cPlayer not found"), run("cg addwarn Zed"));
		configure("Alternative", "***");
		// Four words: the three defaults plus zombie.
		assertEquals(asList("[INFO] [ZalriLor] [ZalriLor] Loaded 4 blocked words", "[INFO] [ZalriLor] ZalriLor reloaded!"),
				run("cg reload"));
		// Index 2 is the broadcast line, and it uses the reloaded alternative.
		assertEquals("<Bob> ***", run("Bob: noob").get(2));
		// adding a word keeps what was edited on disk
		run("cg add creeper");
		assertEquals("***", yaml("config.yml").getString("Alternative"));
	}

	@Test
	public void aPlayerNeedsTheCommandsNode() throws Exception {
		start();
		// A player without op gets no output at all.
		assertEquals(Collections.emptyList(), run("Bob: /cg addwarn Bob"));
		// As op, Bob can run it, and the reply goes to him.
		assertEquals(asList(warning(1), "[to Bob] §aA warning was added to Bob"), run("op Bob", "Bob: /cg addwarn Bob"));
		assertEquals(asList("[to Bob] [ZalriLor]§4 Invalid command!"), run("Bob: /cg"));
	}
}
