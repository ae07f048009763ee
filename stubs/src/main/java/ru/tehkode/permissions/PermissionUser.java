// Stand-in for PermissionsEx (not served here): a user and the groups they are in.
package ru.tehkode.permissions;

import java.util.List;

public class PermissionUser {
	
	private final List<String> groups;
	
	public PermissionUser(List<String> groups){
		this.groups = groups;
	}
	
	public boolean inGroup(String group){
		return groups.contains(group);
	}
}
