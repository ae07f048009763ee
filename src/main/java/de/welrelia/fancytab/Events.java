/*
 * Listens for chat and join events: each chat message gets a rank-dependent format built from
 * config strings, and each join triggers Main's scoreboard refresh. The rank comes either from
 * PermissionsEx group membership or from rank.* permission nodes, depending on the PermissionsEx
 * config flag. Both branches check ranks in the same order, highest first, so the first match
 * wins. Config and the shared scoreboard are reached through Main.getPlugin(), which Main.onEnable
 * sets before it registers this listener.
 */
package de.welrelia.fancytab;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

import ru.tehkode.permissions.PermissionUser;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Events implements Listener {
	
	/**
	 * Runs for every chat message and changes only the format string, not the message text. Bukkit
	 * fills the format with String.format, passing the display name as argument 1 and the message
	 * as argument 2.
	 */
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e){
		Player p = e.getPlayer();
		// The display name is spliced in directly, so each % in it is doubled to %% and
		// String.format prints it literally instead of reading it as a specifier. The appended
		// %2$s is where the message text goes. Example: name A%b with template '&7[%team%]
		// %player%: ' becomes '&7[%team%] A%%b: %2$s'.
		String msgTeam = Main.getPlugin().getConfig().getString("chatFormat.Team").replace("%player%", p.getDisplayName().replace("%", "%%")) + "%2$s";
		// Turns the & colour shorthand into the § colour character. Because the name is already
		// spliced in, any & in the display name is converted too.
		msgTeam = msgTeam.replace("&", "§");
		msgTeam = msgTeam.replace(">>", "►►");
		// Same build for players without a team rank, from chatFormat.Spieler. Only the
		// Spieler/default group branch and the permission fallback use it.
		String msg = Main.getPlugin().getConfig().getString("chatFormat.Spieler").replace("%player%", p.getDisplayName().replace("%", "%%")) + "%2$s";
		msg = msg.replace("&", "§");
		msg = msg.replace(">>", "►►");
		// The PermissionsEx flag chooses between group lookup by name and permission nodes. A
		// player in both the Owner and Admin groups gets the Owner format, because Owner is
		// checked first.
		if(Main.getPlugin().getConfig().getBoolean("PermissionsEx")){
			PermissionUser user = PermissionsEx.getUser(p.getName());
			if (user.inGroup("Owner")) {
				// %team% is filled with the rank label from the Chat section. & is replaced again
				// because the label is inserted after the first colour pass.
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Owner")).replace("&", "§"));
			} else if (user.inGroup("CoOwner") || user.inGroup("Co-Owner")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.CoOwner")).replace("&", "§"));
			} else if (user.inGroup("Admin") || user.inGroup("Administrator")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Admin")).replace("&", "§"));
			} else if (user.inGroup("Developer") || user.inGroup("Dev")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Developer")).replace("&", "§"));
			} else if (user.inGroup("SrModerator") || user.inGroup("SrMod")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.SrModerator")).replace("&", "§"));
			} else if (user.inGroup("Moderator") || user.inGroup("Mod")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Moderator")).replace("&", "§"));
			} else if (user.inGroup("JrModerator") || user.inGroup("JrMod")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.JrModerator")).replace("&", "§"));
			} else if (user.inGroup("SrSupporter") || user.inGroup("SrSupp")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.SrSupporter")).replace("&", "§"));
			} else if (user.inGroup("Supporter") || user.inGroup("Supp")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Supporter")).replace("&", "§"));
			} else if (user.inGroup("JrSupporter") || user.inGroup("JrSupp")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.JrSupporter")).replace("&", "§"));
			} else if (user.inGroup("SrBuilder") || user.inGroup("SrBauer")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.SrBuilder")).replace("&", "§"));
			} else if (user.inGroup("Builder") || user.inGroup("Bauer")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Builder")).replace("&", "§"));
			} else if (user.inGroup("JrBuilder") || user.inGroup("JrBauer")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.JrBuilder")).replace("&", "§"));
			} else if (user.inGroup("TeamFreund") || user.inGroup("Freund") || user.inGroup("TeamFriend") || user.inGroup("Friend")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Freund")).replace("&", "§"));
			} else if (user.inGroup("YouTuber") || user.inGroup("YT") || user.inGroup("YTer") || user.inGroup("YouTube")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.YouTuber")).replace("&", "§"));
			} else if (user.inGroup("Premium+") || user.inGroup("PremiumPLUS")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Premium+")).replace("&", "§"));
			} else if (user.inGroup("Premium")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Premium")).replace("&", "§"));
			} else if (user.inGroup("Spieler") || user.inGroup("default")) {
				// Only here is the non-team template msg used. If the user is in none of the
				// listed groups, no branch runs and the event keeps whatever format it already
				// had.
				e.setFormat(msg.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Spieler")).replace("&", "§"));
			} 
		} else {
			// Without PermissionsEx, the rank comes from rank.* permission nodes, checked in the
			// same order as the group chain. Some node names differ from the Chat keys they map
			// to, for example rank.Dev reads Chat.Developer and rank.Supp reads Chat.Supporter.
			if (e.getPlayer().hasPermission("rank.Owner")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Owner")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.CoOwner")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.CoOwner")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.Admin")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Admin")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.Dev")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Developer")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.SrMod")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.SrModerator")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.Mod")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Moderator")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.JrMod")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.JrModerator")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.SrSupp")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.SrSupporter")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.Supp")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Supporter")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.JrSupp")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.JrSupporter")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.SrBuilder")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.SrBuilder")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.Builder")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Builder")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.JrBuilder")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.JrBuilder")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.Freund")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Freund")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.YouTuber")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.YouTuber")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.Premium+")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Premium+")).replace("&", "§"));
			} else if (e.getPlayer().hasPermission("rank.Premium")) {
				e.setFormat(msgTeam.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Premium")).replace("&", "§"));
			} else {
				// Unlike the PermissionsEx chain, this chain always sets a format: a player with
				// none of the nodes gets the Spieler template and label.
				e.setFormat(msg.replace("%team%", Main.getPlugin().getConfig().getString("Chat.Spieler")).replace("&", "§"));
			} 
		} 
	}
	
	/**
	 * Hands off to Main.updateScoreboard, which puts every online player, including the one
	 * joining, on the shared board and reassigns their teams.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		Player p = e.getPlayer();
		Main.getPlugin().updateScoreboard(p);
	}
}
