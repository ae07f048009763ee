// Stand-in for PermissionsEx (not served here): users' groups from plugins/PermissionsEx/permissions.yml
// (users: <name>: group: [...]); a user in no group is in the group default.
package ru.tehkode.permissions.bukkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx {
	
	public static PermissionUser getUser(String name){
		List<String> groups = new ArrayList<>();
		// Rereads the file on every call; PermissionsEx loads its file backend once and answers
		// from memory until reloaded.
		File file = new File("plugins/PermissionsEx/permissions.yml");
		if (file.isFile()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				Map<?, ?> root = new Yaml().load(reader);
				Map<?, ?> users = root == null ? null : (Map<?, ?>) root.get("users");
				Map<?, ?> user = users == null ? null : (Map<?, ?>) users.get(name);
				Object group = user == null ? null : user.get("group");
				if (group instanceof List) {
					for (Object each : (List<?>) group) {
						groups.add(String.valueOf(each));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return new PermissionUser(groups.isEmpty() ? Collections.singletonList("default") : groups);
	}
}
