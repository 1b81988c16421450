// Stand-in for the Bukkit API's block kinds: air and a few solid kinds a world may hold.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, GRASS_BLOCK, SAND, BEDROCK
}
