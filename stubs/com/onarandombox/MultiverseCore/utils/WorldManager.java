// Stand-in for Multiverse-Core's world manager.
package com.onarandombox.MultiverseCore.utils;

import com.onarandombox.MultiverseCore.MultiverseCore;

public class WorldManager {
	private final MultiverseCore core;

	public WorldManager(MultiverseCore core) {
		this.core = core;
	}

	/** Takes the world out of the server's worlds; false when it was not loaded. */
	public boolean unloadWorld(String name) {
		return core.getServer().unloadWorld(core.getServer().getWorld(name), true);
	}

	/** Loads the world from its folder, at the end of the server's worlds. */
	public boolean loadWorld(String name) {
		// Loads any name, making a new world if no folder exists; Multiverse loads only worlds in
		// its own config.
		return core.getServer().createWorld(name) != null;
	}
}
