/*
 * Tests first-start defaults, the chat checks, permission skips and punishment at the warning
 * limit. run returns the output lines in order, warning numbers build up across each test, and
 * settings given to an earlier start carry over to a later one. The defaults written on first
 * start include the swear words as one |-joined string, update checks on, and a whitelist of two
 * addresses.
 */
package ru.zalrilor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bukkit.PluginHost;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class ZalriLorTest extends PluginHost {
	@Test
	public void firstStartCopiesTheFilesAndWritesTheDefaults() throws Exception {
		start();
		assertTrue(data("messages.yml").exists() && data("warnings.yml").exists());
		YamlConfiguration config = yaml("config.yml");
		assertEquals("fuck|shit|noob", config.getString("Swearwords"));
		assertEquals(true, config.get("CheckUpdates"));
		assertEquals(asList("example-server.example", "127.0.0.1"), config.getStringList("Whitelist"));
	}

	@Test
	public void chatFilterCatchesFloodCapsSwearingAndAdverts() throws Exception {
		start();
		assertEquals(asList("<Bob> hello there"), run("Bob: hello there"));
		// A comma, a capital and a ! do not make the repeat new.
		assertEquals(asList(FLOOD, warning(1), "<Bob> Hello, there!"), run("Bob: Hello, there!"));
		assertEquals(asList(CAPS, warning(2), "<Bob> stop it"), run("Bob: STOP IT"));
		assertEquals(asList("<Bob> OK!!"), run("Bob: OK!!"));
		// Dots between letters and a plural ending still match noob.
		assertEquals(asList(SWEAR, warning(3), "<Bob> you <censored>"), run("Bob: you N.o.o.b.s"));
		assertEquals(asList(ADV, warning(4), "<Bob> see <censored>"), run("Bob: see play.evil.com"));
		assertEquals(asList(ADV, warning(5), "<Bob> at <censored>"), run("Bob: at 1.2.3.4:25565"));
		// Whitelisted addresses pass unchanged.
		assertEquals(asList("<Bob> go to 127.0.0.1 or example-server.example"),
				run("Bob: go to 127.0.0.1 or example-server.example"));
	}

	@Test
	public void cancelDropsTheFlaggedMessage() throws Exception {
		start("Cancel", true);
		assertEquals(asList(ADV, warning(1)), run("Bob: evil.com"));
		assertEquals(asList(SWEAR, warning(2)), run("Bob: noob"));
	}

	@Test
	public void operatorsAndIgnoreNodesSkipTheChecks() throws Exception {
		start();
		assertEquals(asList(CAPS, warning(1), "<Bob> noob noob"), run("perm Bob zalrilor.ignoreswear", "Bob: NOOB NOOB"));
		assertEquals(asList("<Bob> NOOB evil.com"), run("perm Bob zalrilor.ignoreall", "Bob: NOOB evil.com"));
		server.join("Ann");
		// Ann joins as a second player, and op alone lets her swear.
		assertEquals(asList("<Ann> noob"), run("op Ann", "Ann: noob"));
	}

	@Test
	public void warningsPunishAtTheLimitAndMute() throws Exception {
		start("Warnings.count", 2, "Punishment.kick", false, "Punishment.mute.enable", true);
		run("Bob: noob");
		// At the limit of 2 with mute on and kick off, the muted notice comes before the
		// broadcast.
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 2/2", MUTED, "<Bob> <censored>"), run("Bob: shit"));
		assertEquals(0, yaml("warnings.yml").getInt("Players.Bob.warnings"));
		assertEquals(asList(MUTED), run("Bob: hi"));
		// 0 minutes ends the mute; ban is turned on, and the limit of 2 carries over.
		start("Punishment.mute.minutes", 0, "Punishment.ban", true);
		assertEquals(asList("<Bob> hi"), run("Bob: hi"));
		// The count restarted at 0 when the limit was reached, so this swear gives 1/2.
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 1/2"), run("Bob: noob").subList(0, 2));
		// At the limit, the ban and its kick come before the broadcast.
		assertEquals(asList(SWEAR, "[to Bob] §cYou got a warning: 2/2", "Bob was banned", "Bob was kicked: You are bad boy!",
				"<Bob> <censored>"), run("Bob: shit"));
	}
}
