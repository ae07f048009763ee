// Stand-in for the Bukkit API (not served here): a YAML file's values with dotted paths, and defaults
// behind them that save writes in where the file lacks them once copyDefaults(true) is set.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;
	
	/**
	 * Reads the file, if there is one, and the defaults from the stream, if it is not null.
	 */
	public FileConfiguration(File file, InputStream defaults) throws IOException {
		values = file.isFile() ? read(new FileInputStream(file)) : new LinkedHashMap<>();
		this.defaults = defaults == null ? new LinkedHashMap<>() : read(defaults);
	}
	
	private static Map<String, Object> read(InputStream in) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Map<String, Object> map = new Yaml().load(reader);
			return map == null ? new LinkedHashMap<>() : map;
		}
	}
	
	/**
	 * Returns the configuration itself, so copyDefaults is set on it directly; in Bukkit,
	 * options() returns a separate FileConfigurationOptions object that holds the flag.
	 */
	public FileConfiguration options(){
		return this;
	}
	
	public FileConfiguration copyDefaults(boolean value){
		copyDefaults = value;
		return this;
	}
	
	public String getString(String path){
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(get(path));
	}
	
	private Object get(String path){
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}
	
	private static Object find(Map<String, Object> map, String path){
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}
	
	public void save(File file) throws IOException {
		if (copyDefaults) {
			addMissing(values, defaults);
		}
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(values, writer);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void addMissing(Map<String, Object> into, Map<String, Object> from){
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object have = into.get(entry.getKey());
			if (have == null) {
				into.put(entry.getKey(), entry.getValue());
			} else if (have instanceof Map && entry.getValue() instanceof Map) {
				addMissing((Map<String, Object>) have, (Map<String, Object>) entry.getValue());
			}
		}
	}
}
