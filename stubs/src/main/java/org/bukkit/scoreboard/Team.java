// Stand-in for the Bukkit API (not served here): a team whose prefix stands before its entries' names.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

public class Team {
	
	private final Scoreboard board;
	private final String name;
	private final Set<String> entries = new HashSet<>();
	private String prefix = "";
	
	Team(Scoreboard board, String name){
		this.board = board;
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public String getPrefix(){
		return prefix;
	}
	
	/**
	 * Like the 1.8-1.12 servers, refuses a prefix longer than 16 characters.
	 */
	public void setPrefix(String prefix){
		if (prefix.length() > 16) {
			throw new IllegalArgumentException("Prefix '" + prefix + "' is longer than the limit of 16 characters");
		}
		this.prefix = prefix;
	}
	
	/**
	 * Takes the entry out of any other team on the same board first.
	 */
	public void addEntry(String entry){
		for (Team team : board.getTeams()) {
			team.entries.remove(entry);
		}
		entries.add(entry);
	}
	
	public boolean hasEntry(String entry){
		return entries.contains(entry);
	}
}
