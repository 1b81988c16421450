// Stand-in for PlugMan's PluginUtil: only reload, which disables and enables a plug-in again.
package com.rylinaux.plugman.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class PluginUtil {
	public static void reload(Plugin plugin) {
		PluginManager manager = Bukkit.getServer().getPluginManager();
		// Re-enables the same instance; PlugMan instead unloads the plug-in and loads it again
		// from its jar.
		manager.disablePlugin(plugin);
		manager.enablePlugin(plugin);
	}
}
