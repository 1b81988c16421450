// Stand-in for the Multiverse-Core plug-in: only its world manager, which loads and unloads worlds
// through the server.
package com.onarandombox.MultiverseCore;

import com.onarandombox.MultiverseCore.utils.WorldManager;

import org.bukkit.plugin.java.JavaPlugin;

public class MultiverseCore extends JavaPlugin {
	private final WorldManager worldManager = new WorldManager(this);

	public WorldManager getMVWorldManager() {
		return worldManager;
	}
}
