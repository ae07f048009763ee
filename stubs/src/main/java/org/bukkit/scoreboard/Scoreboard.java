// Stand-in for the Bukkit API (not served here): a board of teams; an entry stands in one team at most.
package org.bukkit.scoreboard;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
	
	private final Map<String, Team> teams = new LinkedHashMap<>();
	
	public Team registerNewTeam(String name){
		if (teams.containsKey(name)) {
			throw new IllegalArgumentException("Team name '" + name + "' is already in use");
		}
		Team team = new Team(this, name);
		teams.put(name, team);
		return team;
	}
	
	public Team getEntryTeam(String entry){
		for (Team team : teams.values()) {
			if (team.hasEntry(entry)) {
				return team;
			}
		}
		return null;
	}
	
	Collection<Team> getTeams(){
		return teams.values();
	}
}
