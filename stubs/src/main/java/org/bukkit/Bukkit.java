// Stand-in for the Bukkit API (not served here): the server's static access that FancyTab calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	
	private static final PluginManager pluginManager = new PluginManager();
	private static final List<Player> onlinePlayers = new ArrayList<>();
	private static final ScoreboardManager scoreboardManager = new ScoreboardManager();
	
	public static PluginManager getPluginManager(){
		return pluginManager;
	}
	
	/**
	 * The host adds a player here when they come online.
	 */
	public static List<Player> getOnlinePlayers(){
		return onlinePlayers;
	}
	
	public static ScoreboardManager getScoreboardManager(){
		return scoreboardManager;
	}
}
