// Stand-in for the Bukkit API's Plugin.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

public interface Plugin {
	File getDataFolder();

	PluginDescriptionFile getDescription();

	YamlConfiguration getConfig();
}
