// Stand-in for the Bukkit API (not served here): a plug-in's main class, whose config.yml lives in
// plugins/<name from plugin.yml>/ with the config.yml bundled in its jar as defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	
	private FileConfiguration config;
	private File configFile;
	
	public void onEnable(){
	}
	
	public FileConfiguration getConfig(){
		if (config == null) {
			try (InputStream description = getClass().getResourceAsStream("/plugin.yml");
					InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
				Map<String, Object> plugin = new Yaml().load(description);
				configFile = new File(new File("plugins", String.valueOf(plugin.get("name"))), "config.yml");
				config = new FileConfiguration(configFile, defaults);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
	
	public void saveConfig(){
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
