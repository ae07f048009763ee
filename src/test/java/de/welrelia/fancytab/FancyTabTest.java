/*
 * Drives Main through the Bukkit stubs as a server would: reset clears shared static state, enable
 * builds a fresh Main, and join and chat fire events through the plug-in manager. The tests then
 * check teams, prefixes, the written config.yml and the chat line the server would print.
 */
package de.welrelia.fancytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.Before;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs the plug-in as the server joins it: onEnable, then events through the plug-in manager. The
 * working directory is target/, so plugins/ is written there.
 */
public class FancyTabTest {
	
	@Before
	public void reset() throws IOException {
		// The plug-in manager and the online list are static, so an earlier test's listeners and
		// players would otherwise leak into this one.
		Bukkit.getPluginManager().clearPlugins();
		Bukkit.getOnlinePlayers().clear();
		// Removes config files left by earlier tests, so the bundled defaults apply unless a test
		// writes its own file.
		delete(new File("plugins"));
	}
	
	@Test
	public void enableWritesTheBundledConfigAndPutsOnlinePlayersOnTeams() throws IOException {
		Player anna = player("Anna", "rank.Admin");
		Main main = enable(anna);
		// Parsed maps are compared rather than text, so key order and YAML layout in the written
		// file do not matter.
		Map<String, Object> written = new Yaml().load(read("plugins/FancyTab/config.yml"));
		assertEquals(new Yaml().load(getClass().getResourceAsStream("/config.yml")), written);
		FileConfiguration config = main.getConfig();
		for (String rank : "Owner CoOwner Admin Developer SrModerator Moderator JrModerator SrSupporter Supporter JrSupporter SrBuilder Builder JrBuilder Freund YouTuber Premium+ Premium Spieler".split(" ")) {
			assertNotNull(rank, config.getString("Chat." + rank));
		}
		assertTrue(main.Admin.hasEntry("Anna"));
		assertSame(main.board, anna.getScoreboard());
	}
	
	@Test
	public void anExistingConfigKeepsItsValuesAndGainsTheMissingKeys() throws IOException {
		// Only chatFormat.Team and Chat.Owner are given; the checks below expect both to survive
		// while every other bundled key is added around them.
		write("plugins/FancyTab/config.yml", "chatFormat:\n  Team: '%team%: %player% '\nChat:\n  Owner: Chef\n");
		enable();
		// The file's Team format, with %team% filled from Chat.Owner, gives this line, so the
		// file's values win over the bundled ones.
		assertEquals("Chef: Olaf hi", chat(player("Olaf", "rank.Owner"), "hi"));
		Map<String, Map<String, Object>> written = new Yaml().load(read("plugins/FancyTab/config.yml"));
		assertEquals("%team%: %player% ", written.get("chatFormat").get("Team"));
		assertEquals("&7%player% &8>> &7", written.get("chatFormat").get("Spieler"));
		assertEquals("Chef", written.get("Chat").get("Owner"));
		assertEquals("&cAdmin", written.get("Chat").get("Admin"));
		assertEquals(18, written.get("Tablist").size());
	}
	
	@Test
	public void chatIsFormattedByTheHighestRankPermission(){
		enable();
		assertEquals("§4Owner §8| §7Olaf §8►► §fHallo", chat(player("Olaf", "rank.Premium", "rank.Owner"), "Hallo"));
		// The bundled Spieler format '&7%player% &8>> &7' comes out with '§' for each '&' and '►►'
		// for '>>'.
		assertEquals("§7Sam §8►► §7Hallo", chat(player("Sam"), "Hallo"));
	}
	
	@Test
	public void percentSignsAndAmpersandsInNameAndMessage(){
		enable();
		// The stub's display name is the raw name, yet '&a' in it shows as '§a', so the name must
		// sit in the format itself with its '%' kept literal through String.format; the message is
		// a format argument and keeps '%s', '&' and '>>'.
		assertEquals("§7100%§aMax §8►► §750% & >> %s", chat(player("100%&aMax"), "50% & >> %s"));
	}
	
	@Test
	public void joinPutsEveryoneInTheTeamOfTheirRankAndMovesThemWhenItChanges(){
		Main main = enable();
		Player olaf = player("Olaf", "rank.Owner");
		Player mia = player("Mia", "rank.Mod");
		Player sam = player("Sam");
		join(olaf, mia, sam);
		assertTrue(main.Owner.hasEntry("Olaf"));
		assertTrue(main.Mod.hasEntry("Mia"));
		assertTrue(main.Spieler.hasEntry("Sam"));
		assertEquals("005Mod", main.Mod.getName());
		// The prefix is 14 characters, within the 16 that the stub's setPrefix accepts.
		assertEquals("§4Owner §8| §4", main.Owner.getPrefix());
		assertSame(main.board, olaf.getScoreboard());
		assertSame(main.board, sam.getScoreboard());
		// The rejoin uses a new Player object, so the old one leaves the online list first and
		// only one Mia is online.
		Bukkit.getOnlinePlayers().remove(mia);
		join(player("Mia", "rank.Admin"));
		assertTrue(main.Admin.hasEntry("Mia"));
		// The stub's addEntry takes an entry out of the board's other teams when it adds it.
		assertFalse(main.Mod.hasEntry("Mia"));
	}
	
	@Test
	public void permissionsExGroupsAndAliasesFirstMatchWinsAndNoMatchIsLeftAlone() throws IOException {
		write("plugins/FancyTab/config.yml", "PermissionsEx: true\n");
		// Olaf is in two rank groups and Owner is expected; Gast has rank.Owner but only an
		// unknown group; Sam is not listed, so the stub gives him group default.
		write("plugins/PermissionsEx/permissions.yml", "users:\n  Olaf:\n    group: [Admin, Owner]\n  Mia:\n    group: [Mod]\n  Gast:\n    group: [Besucher]\n");
		Main main = enable();
		Player olaf = player("Olaf", "rank.Premium");
		Player mia = player("Mia");
		Player gast = player("Gast", "rank.Owner");
		Player sam = player("Sam");
		join(olaf, mia, gast, sam);
		assertTrue(main.Owner.hasEntry("Olaf"));
		assertTrue(main.Mod.hasEntry("Mia"));
		// With PermissionsEx on, Gast's rank.Owner permission is ignored and his unmatched group
		// leaves him on no team; his chat keeps the stub's default '<%1$s> %2$s'.
		assertNull(main.board.getEntryTeam("Gast"));
		assertTrue(main.Spieler.hasEntry("Sam"));
		assertEquals("§4Owner §8| §7Olaf §8►► §fhi", chat(olaf, "hi"));
		assertEquals("§cModerator §8| §7Mia §8►► §fhi", chat(mia, "hi"));
		assertEquals("<Gast> hi", chat(gast, "hi"));
		assertEquals("§7Sam §8►► §7hi", chat(sam, "hi"));
	}
	
	private static Main enable(Player... online){
		// Players are online before onEnable so that it can place them, as the first test checks
		// for Anna.
		Bukkit.getOnlinePlayers().addAll(Arrays.asList(online));
		Main main = new Main();
		main.onEnable();
		return main;
	}
	
	private static void join(Player... players){
		for (Player player : players) {
			Bukkit.getOnlinePlayers().add(player);
			Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
		}
	}
	
	/**
	 * The line as the server prints it.
	 */
	private static String chat(Player player, String message){
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		Bukkit.getPluginManager().callEvent(event);
		return String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
	}
	
	private static Player player(String name, String... permissions){
		return new Player(name, Arrays.asList(permissions));
	}
	
	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
	
	private static void write(String path, String text) throws IOException {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
	
	private static void delete(File file) throws IOException {
		File[] children = file.listFiles();
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		for (File child : children == null ? new File[0] : children) {
			delete(child);
		}
		Files.deleteIfExists(file.toPath());
	}
}
