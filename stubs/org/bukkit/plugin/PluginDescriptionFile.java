// Stand-in for the Bukkit API's PluginDescriptionFile: what a plugin.yml declares.
package org.bukkit.plugin;

import java.util.Map;
import java.util.Set;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(Map<String, Object> yml) {
		this.yml = yml;
	}

	public String getName() {
		// A missing key gives the text "null" here, whereas Bukkit rejects a plugin.yml without a
		// name.
		return String.valueOf(yml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yml.get("main"));
	}

	@SuppressWarnings("unchecked")
	public Set<String> getCommands() {
		return yml.containsKey("commands") ? ((Map<String, Object>) yml.get("commands")).keySet() : Set.of();
	}
}
