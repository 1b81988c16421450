// Stand-in for the Bukkit API's World: a world is its folder, named as the world, in the working
// directory; its non-air blocks are kept in the text file "blocks" inside it, one "x y z MATERIAL" a line,
// and a new world's blocks stay in memory until it is saved.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class World {
	private final String name;
	private final Map<String, Material> blocks = new HashMap<>();
	private boolean unsaved;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Reads the blocks from the world's folder, as a server does when it loads the world. */
	void load() {
		blocks.clear();
		unsaved = false;
		File file = new File(name, "blocks");
		try {
			for (String line : file.exists() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
				String[] part = line.trim().split(" ");
				if (part.length == 4) {
					blocks.put(part[0] + " " + part[1] + " " + part[2], Material.valueOf(part[3]));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	Material getType(int x, int y, int z) {
		return blocks.getOrDefault(x + " " + y + " " + z, Material.AIR);
	}

	/** Makes a flat grass floor at y 64, kept in memory until the world is saved. */
	void generate() {
		for (int x = -8; x < 8; x++) {
			for (int z = -8; z < 8; z++) {
				blocks.put(x + " 64 " + z, Material.GRASS_BLOCK);
			}
		}
		unsaved = true;
	}

	/** Writes the blocks to the world's folder if they changed since it was loaded or saved. */
	public void save() {
		if (unsaved) {
			StringBuilder lines = new StringBuilder();
			blocks.forEach((position, type) -> lines.append(position).append(' ').append(type).append('\n'));
			try {
				Files.writeString(new File(name, "blocks").toPath(), lines);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			unsaved = false;
		}
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<>();
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (player.getWorld() == this) {
				players.add(player);
			}
		}
		return players;
	}
}
