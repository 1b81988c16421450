// Stand-in for the Bukkit API's static entry point: not the real server API, only what BackupSystem calls.
package org.bukkit;

import java.util.List;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server running) {
		// Replaces any earlier server; Bukkit throws when the server is set a second time.
		server = running;
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static boolean unloadWorld(String name, boolean save) {
		return server.unloadWorld(server.getWorld(name), save);
	}

	public static void savePlayers() {
		// the stand-in keeps no player data on disk
	}
}
