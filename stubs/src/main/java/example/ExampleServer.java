// Example server, a stand-in for a Minecraft server (not served here): loads a plug-in jar through its
// plugin.yml, enables it, and turns console lines into players' joins and chats.
package example;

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
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class ExampleServer {
	
	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	private static File jar;
	private static URLClassLoader loader;
	
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar stubs/target/stubs.jar <plug-in jar>");
			System.exit(2);
		}
		jar = new File(args[0]);
		enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+", 3);
			try {
				if (words[0].equals("join") && words.length > 1) {
					// Silently replaces an online player of the same name; a server instead
					// disconnects the earlier player, firing a quit event.
					Bukkit.getOnlinePlayers().removeIf(p -> p.getName().equals(words[1]));
					String[] permissions = line.trim().split("\\s+");
					Player player = new Player(words[1], Arrays.asList(permissions).subList(2, permissions.length));
					Bukkit.getOnlinePlayers().add(player);
					Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
					printTabList();
				} else if (words[0].equals("chat") && words.length > 2) {
					Player player = Bukkit.getOnlinePlayers().stream().filter(p -> p.getName().equals(words[1])).findFirst().orElse(null);
					if (player == null) {
						out.println(words[1] + " is not online");
						continue;
					}
					AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[2]);
					Bukkit.getPluginManager().callEvent(event);
					// The chat event is fired on the console-reading thread; a server fires it
					// asynchronously for players' chat.
					out.println(String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
				} else if (line.trim().equals("reload")) {
					// Only drops listeners and closes the loader; a server's reload also calls
					// each plug-in's onDisable before enabling them again.
					Bukkit.getPluginManager().clearPlugins();
					loader.close();
					enable();
					printTabList();
				} else {
					out.println("usage: join <name> [permission ...] | chat <name> <message ...> | reload");
				}
			} catch (RuntimeException e) {
				e.printStackTrace(out);
			}
		}
	}
	
	/**
	 * Loads the jar in a class loader of its own and enables the class that its plugin.yml names as main.
	 */
	private static void enable() throws Exception {
		String main;
		try (JarFile file = new JarFile(jar)) {
			Map<String, Object> description = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
			main = String.valueOf(description.get("main"));
		}
		loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ExampleServer.class.getClassLoader());
		((JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance()).onEnable();
	}
	
	/**
	 * One line per online player, ordered by team name: the team prefix, then the name.
	 */
	private static void printTabList(){
		List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
		players.sort(Comparator.comparing((Player p) -> team(p) == null ? "\uffff" : team(p).getName()).thenComparing(Player::getName));
		out.println("Tab list:");
		for (Player player : players) {
			out.println("  " + (team(player) == null ? "" : team(player).getPrefix()) + player.getName());
		}
	}
	
	private static Team team(Player player){
		return player.getScoreboard() == null ? null : player.getScoreboard().getEntryTeam(player.getName());
	}
}
