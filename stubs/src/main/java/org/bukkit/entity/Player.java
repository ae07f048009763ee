// Stand-in for the Bukkit API (not served here): an online player with a fixed set of permissions.
package org.bukkit.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.scoreboard.Scoreboard;

public class Player {
	
	private final String name;
	private final Set<String> permissions;
	private Scoreboard scoreboard;
	
	public Player(String name, Collection<String> permissions){
		this.name = name;
		this.permissions = new HashSet<>(permissions);
	}
	
	public String getName(){
		return name;
	}
	
	public String getDisplayName(){
		return name;
	}
	
	public boolean hasPermission(String permission){
		return permissions.contains(permission);
	}
	
	public Scoreboard getScoreboard(){
		return scoreboard;
	}
	
	public void setScoreboard(Scoreboard scoreboard){
		this.scoreboard = scoreboard;
	}
}
