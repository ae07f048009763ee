/*
 * Plugin entry point that owns one shared scoreboard with a team per rank, whose prefixes come
 * from the Tablist section of the config. onEnable stores the instance for the static getPlugin
 * accessor, writes default config, registers the chat and join listener, and runs a scoreboard
 * refresh; after that the listener calls updateScoreboard on each join. Each refresh creates the
 * board and teams only when missing, re-applies all prefixes, and reassigns every online player to
 * a team using the same rank order as the chat formatting.
 */
package de.welrelia.fancytab;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Main extends JavaPlugin {
	
	/**
	 * Set in onEnable and read through getPlugin by Events and by this class itself; it is null
	 * until onEnable runs.
	 */
	private static Main plugin;
	
	/**
	 * One team per rank on board, created on first need in updateScoreboard and then reused for
	 * the plugin's lifetime.
	 */
	public Team Owner;
	public Team CoOwner;
	public Team Admin;
	public Team Dev;
	public Team SrMod;
	public Team Mod;
	public Team JrMod;
	public Team SrSupp;
	public Team Supp;
	public Team JrSupp;
	public Team SrBuilder;
	public Team Builder;
	public Team JrBuilder;
	public Team Freund;
	public Team YouTuber;
	public Team PremiumPLUS;
	public Team Premium;
	public Team Spieler;
	/**
	 * The single scoreboard that every online player is switched to; created on the first
	 * updateScoreboard call.
	 */
	public Scoreboard board;
	
	@Override
	public void onEnable(){
		// Assigned first, because the listener and updateScoreboard both reach the config through
		// getPlugin().
		plugin = this;
		loadConfig();
		Bukkit.getPluginManager().registerEvents(new Events(), plugin);
		// Players already online when the plugin enables fire no join event, so they are put on
		// the board here.
		for (Player all : Bukkit.getOnlinePlayers()) {
			updateScoreboard(all);
		}
	}
	
	/**
	 * Creates the board and teams on the first call only. On every call it refreshes all prefixes
	 * and the team of every online player.
	 */
	public void updateScoreboard(Player p){
		if (board == null){
			board = Bukkit.getScoreboardManager().getNewScoreboard();
		}
		// The null checks keep each team registered once, since Bukkit throws
		// IllegalArgumentException when a name already exists on the board. The three-digit
		// prefixes make the team names sort in rank order, e.g. 000Owner before 017Spieler, and
		// the client orders the tab list by team name.
		if (Owner == null) {
			Owner = board.registerNewTeam("000Owner");
		}
		if (CoOwner == null) {
			CoOwner = board.registerNewTeam("001CoOwner");
		}
		if (Admin == null) {
			Admin = board.registerNewTeam("002Admin");
		}
		if (Dev == null) {
			Dev = board.registerNewTeam("003Dev");
		}
		if (SrMod == null) {
			SrMod = board.registerNewTeam("004SrMod");
		}
		if (Mod == null) {
			Mod = board.registerNewTeam("005Mod");
		}
		if (JrMod == null) {
			JrMod = board.registerNewTeam("006JrMod");
		}
		if (SrSupp == null) {
			SrSupp = board.registerNewTeam("007SrSupp");
		}
		if (Supp == null) {
			Supp = board.registerNewTeam("008Supp");
		}
		if (JrSupp == null) {
			JrSupp = board.registerNewTeam("009JrSupp");
		}
		if (SrBuilder == null) {
			SrBuilder = board.registerNewTeam("010SrBuilder");
		}
		if (Builder == null) {
			Builder = board.registerNewTeam("011Builder");
		}
		if (JrBuilder == null) {
			JrBuilder = board.registerNewTeam("012JrBuilder");
		}
		if (Freund == null) {
			Freund = board.registerNewTeam("013Freund");
		}
		if (YouTuber == null) {
			YouTuber = board.registerNewTeam("014YouTuber");
		}
		if (PremiumPLUS == null) {
			PremiumPLUS = board.registerNewTeam("015Premium+");
		}
		if (Premium == null) {
			Premium = board.registerNewTeam("016Premium");
		}
		if (Spieler == null) {
			Spieler = board.registerNewTeam("017Spieler");
		}
		// Prefixes are re-read from the in-memory config on every call, and & becomes the § colour
		// character. The config key is not always the field name: Dev reads Tablist.Developer and
		// Freund reads Tablist.TeamFreund.
		Owner.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Owner").replace("&", "§"));
		CoOwner.setPrefix(Main.getPlugin().getConfig().getString("Tablist.CoOwner").replace("&", "§"));
		Admin.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Admin").replace("&", "§"));
		Dev.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Developer").replace("&", "§"));
		SrMod.setPrefix(Main.getPlugin().getConfig().getString("Tablist.SrModerator").replace("&", "§"));
		Mod.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Moderator").replace("&", "§"));
		JrMod.setPrefix(Main.getPlugin().getConfig().getString("Tablist.JrModerator").replace("&", "§"));
		SrSupp.setPrefix(Main.getPlugin().getConfig().getString("Tablist.SrSupporter").replace("&", "§"));
		Supp.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Supporter").replace("&", "§"));
		JrSupp.setPrefix(Main.getPlugin().getConfig().getString("Tablist.JrSupporter").replace("&", "§"));
		SrBuilder.setPrefix(Main.getPlugin().getConfig().getString("Tablist.SrBuilder").replace("&", "§"));
		Builder.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Builder").replace("&", "§"));
		JrBuilder.setPrefix(Main.getPlugin().getConfig().getString("Tablist.JrBuilder").replace("&", "§"));
		Freund.setPrefix(Main.getPlugin().getConfig().getString("Tablist.TeamFreund").replace("&", "§"));
		YouTuber.setPrefix(Main.getPlugin().getConfig().getString("Tablist.YouTuber").replace("&", "§"));
		PremiumPLUS.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Premium+").replace("&", "§"));
		Premium.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Premium").replace("&", "§"));
		Spieler.setPrefix(Main.getPlugin().getConfig().getString("Tablist.Spieler").replace("&", "§"));
		for (Player all : Bukkit.getOnlinePlayers()) {
			// Switching each online player to the shared board is what makes the team prefixes
			// show for them.
			all.setScoreboard(board);
			// Uses the same PermissionsEx switch and rank order as Events.onChat. An entry belongs
			// to at most one team on a board, so adding a player to their current rank's team
			// moves them off any earlier team.
			if(Main.getPlugin().getConfig().getBoolean("PermissionsEx")){
				PermissionUser user = PermissionsEx.getUser(all.getName());
				if (user.inGroup("Owner")) {
					Owner.addEntry(all.getName());
				} else if (user.inGroup("CoOwner") || user.inGroup("Co-Owner")) {
					CoOwner.addEntry(all.getName());
				} else if (user.inGroup("Admin") || user.inGroup("Administrator")) {
					Admin.addEntry(all.getName());
				} else if (user.inGroup("Developer") || user.inGroup("Dev")) {
					Dev.addEntry(all.getName());
				} else if (user.inGroup("SrModerator") || user.inGroup("SrMod")) {
					SrMod.addEntry(all.getName());
				} else if (user.inGroup("Moderator") || user.inGroup("Mod")) {
					Mod.addEntry(all.getName());
				} else if (user.inGroup("JrModerator") || user.inGroup("JrMod")) {
					JrMod.addEntry(all.getName());
				} else if (user.inGroup("SrSupporter") || user.inGroup("SrSupp")) {
					SrSupp.addEntry(all.getName());
				} else if (user.inGroup("Supporter") || user.inGroup("Supp")) {
					Supp.addEntry(all.getName());
				} else if (user.inGroup("JrSupporter") || user.inGroup("JrSupp")) {
					JrSupp.addEntry(all.getName());
				} else if (user.inGroup("SrBuilder") || user.inGroup("SrBauer")) {
					SrBuilder.addEntry(all.getName());
				} else if (user.inGroup("Builder") || user.inGroup("Bauer")) {
					Builder.addEntry(all.getName());
				} else if (user.inGroup("JrBuilder") || user.inGroup("JrBauer")) {
					JrBuilder.addEntry(all.getName());
				} else if (user.inGroup("TeamFreund") || user.inGroup("Freund") || user.inGroup("TeamFriend") || user.inGroup("Friend")) {
					Freund.addEntry(all.getName());
				} else if (user.inGroup("YouTuber") || user.inGroup("YT") || user.inGroup("YTer") || user.inGroup("YouTube")) {
					YouTuber.addEntry(all.getName());
				} else if (user.inGroup("Premium+") || user.inGroup("PremiumPLUS")) {
					PremiumPLUS.addEntry(all.getName());
				} else if (user.inGroup("Premium")) {
					Premium.addEntry(all.getName());
				} else if (user.inGroup("Spieler") || user.inGroup("default")) {
					// A player in none of the listed groups is added to no team here and keeps any
					// team from an earlier call.
					Spieler.addEntry(all.getName());
				}
			} else {
				if (all.hasPermission("rank.Owner")) {
					Owner.addEntry(all.getName());
				} else if (all.hasPermission("rank.CoOwner")) {
					CoOwner.addEntry(all.getName());
				} else if (all.hasPermission("rank.Admin")) {
					Admin.addEntry(all.getName());
				} else if (all.hasPermission("rank.Dev")) {
					Dev.addEntry(all.getName());
				} else if (all.hasPermission("rank.SrMod")) {
					SrMod.addEntry(all.getName());
				} else if (all.hasPermission("rank.Mod")) {
					Mod.addEntry(all.getName());
				} else if (all.hasPermission("rank.JrMod")) {
					JrMod.addEntry(all.getName());
				} else if (all.hasPermission("rank.SrSupp")) {
					SrSupp.addEntry(all.getName());
				} else if (all.hasPermission("rank.Supp")) {
					Supp.addEntry(all.getName());
				} else if (all.hasPermission("rank.JrSupp")) {
					JrSupp.addEntry(all.getName());
				} else if (all.hasPermission("rank.SrBuilder")) {
					SrBuilder.addEntry(all.getName());
				} else if (all.hasPermission("rank.Builder")) {
					Builder.addEntry(all.getName());
				} else if (all.hasPermission("rank.JrBuilder")) {
					JrBuilder.addEntry(all.getName());
				} else if (all.hasPermission("rank.Freund")) {
					Freund.addEntry(all.getName());
				} else if (all.hasPermission("rank.YouTuber")) {
					YouTuber.addEntry(all.getName());
				} else if (all.hasPermission("rank.Premium+")) {
					PremiumPLUS.addEntry(all.getName());
				} else if (all.hasPermission("rank.Premium")) {
					Premium.addEntry(all.getName());
				} else {
					// Without PermissionsEx, a player lacking every rank.* node falls back to
					// Spieler, so every online player ends up on some team.
					Spieler.addEntry(all.getName());
				}
			}
		}
	}
	
	private void loadConfig() {
		// copyDefaults copies values from the config.yml bundled in the plugin jar into the loaded
		// config. saveConfig then writes the result to the data folder, adding missing keys
		// without overwriting existing ones.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
	}
	
	/**
	 * Static access to the enabled instance for Events; returns null if called before onEnable.
	 */
	public static Main getPlugin(){
		return plugin;
	}
}
