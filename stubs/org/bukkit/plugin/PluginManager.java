// Stand-in for the Bukkit API's PluginManager: loads, enables and finds plug-ins and calls their
// event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Plugin> plugins = new ArrayList<>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();

	/** Creates the main class that a plugin.yml names and enables it. */
	public Plugin loadPlugin(Map<String, Object> yml) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(yml);
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description);
		// Enables at once, whereas Bukkit's loadPlugin only loads and leaves enabling to a later
		// enablePlugin call.
		enablePlugin(plugin);
		return plugin;
	}

	public void enablePlugin(Plugin plugin) {
		plugin.getDataFolder().mkdirs();
		plugins.add(plugin);
		((JavaPlugin) plugin).onEnable();
	}

	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).onDisable();
		plugins.remove(plugin);
		listeners.values().removeIf(owner -> owner == plugin);
		Bukkit.getScheduler().cancelTasks(plugin);
	}

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public Plugin getPlugin(String name) {
		for (Plugin plugin : plugins) {
			if (plugin.getDescription().getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.put(listener, plugin);
	}

	/** Calls every @EventHandler method that takes this kind of event. */
	public void callEvent(Object event) {
		for (Listener listener : new ArrayList<>(listeners.keySet())) {
			// Only public methods are found here, whereas Bukkit also registers non-public
			// @EventHandler methods.
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
