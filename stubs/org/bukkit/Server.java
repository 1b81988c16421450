// Stand-in for a Bukkit server: not a game server, only the host's part that BackupSystem and the
// example in ExampleServer need: worlds as folders in the working directory, players, plug-ins,
// commands and ticks.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final List<World> worlds = new ArrayList<>();
	/** One World object a name, so that locations kept across an unload point at the reloaded world. */
	private final Map<String, World> known = new HashMap<>();
	private final List<Player> players = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println("[console] " + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server() {
		Bukkit.setServer(this);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public List<World> getWorlds() {
		return new ArrayList<>(worlds);
	}

	public World getWorld(String name) {
		for (World world : worlds) {
			if (world.getName().equals(name)) {
				return world;
			}
		}
		return null;
	}

	/** Loads a world from its folder, at the end of the list; a missing folder gets a new flat world, unsaved. */
	public World createWorld(String name) {
		World world = getWorld(name);
		if (world == null) {
			File folder = new File(name);
			world = known.computeIfAbsent(name, World::new);
			world.load();
			if (!folder.exists()) {
				folder.mkdirs();
				world.generate();
			}
			worlds.add(world);
		}
		return world;
	}

	public boolean unloadWorld(World world, boolean save) {
		// This unloads even the main world or one with players in it; Bukkit refuses both and
		// returns false.
		if (world == null || !worlds.contains(world)) {
			return false;
		}
		if (save) {
			world.save();
		}
		return worlds.remove(world);
	}

	public List<Player> getOnlinePlayers() {
		return new ArrayList<>(players);
	}

	public void join(Player player) {
		if (!players.contains(player)) {
			players.add(player);
		}
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	/** Runs a command line without its leading slash, as "bs createBackup arena". */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] part = commandLine.split(" ");
		PluginCommand command = getPluginCommand(part[0]);
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return false;
		}
		return command.execute(sender, part[0], Arrays.copyOfRange(part, 1, part.length));
	}

	/** Completes the last word of a command line; a trailing space gives an empty last argument. */
	public List<String> tabComplete(CommandSender sender, String commandLine) {
		String[] part = commandLine.split(" ", -1);
		PluginCommand command = getPluginCommand(part[0]);
		if (command == null || command.getTabCompleter() == null) {
			return null;
		}
		return command.getTabCompleter().onTabComplete(sender, command, part[0], Arrays.copyOfRange(part, 1, part.length));
	}

	public PluginCommand getPluginCommand(String name) {
		for (Plugin plugin : pluginManager.getPlugins()) {
			PluginCommand command = ((JavaPlugin) plugin).getCommand(name);
			if (command != null) {
				return command;
			}
		}
		return null;
	}
}
