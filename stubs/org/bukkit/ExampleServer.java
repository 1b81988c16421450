// Example host for the stand-in server, not a Minecraft server. Run in a server folder (its working
// directory), it makes the main worlds world, world_nether and world_the_end and the worlds named on
// its command line, enables Multiverse-Core's stand-in and then BackupSystem through its plugin.yml,
// lets the op Alex join and runs 20 ticks a second. What the player and the console are sent is
// printed. Lines it reads:
//   /<command>              the player's command, as /bs createBackup arena
//   console <command>       a console command, as console bs
//   tab /<command>          prints the completions; a trailing space gives an empty last argument
//   tp <world> <x> <y> <z>  moves the player
//   join                    the player joins again
//   op, deop, perm <name>   makes him an op or not, or grants him a permission
//   locale <locale>         sets his client's locale, as de_de
//   tick <n>                lets n ticks pass at once
//   stop                    ends it
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.onarandombox.MultiverseCore.MultiverseCore;

import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

public class ExampleServer {
	/** Makes the worlds and enables Multiverse-Core's stand-in, then BackupSystem from its plugin.yml. */
	public static Server start(String... extraWorlds) throws Exception {
		Server server = new Server();
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
			server.createWorld(name);
		}
		MultiverseCore multiverse = (MultiverseCore) server.getPluginManager().loadPlugin(Map.of("name", "Multiverse-Core", "version", "stand-in", "main", MultiverseCore.class.getName()));
		for (String name : extraWorlds) {
			multiverse.getMVWorldManager().loadWorld(name);
		}
		try (InputStream in = ExampleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			server.getPluginManager().loadPlugin(new Yaml().load(in));
		}
		return server;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		Server server = start(args);
		Player player = new Player("Alex", new Location(server.getWorld("world"), 0.5, 65, 0.5, 0, 0));
		player.setOp(true);
		server.join(player);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		System.out.println("Server started: worlds " + server.getWorlds().size() + ", player Alex. Type /bs");
		while (true) {
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			if (line == null) {
				server.getScheduler().tick();
				continue;
			}
			String[] part = line.trim().split(" ");
			try {
				if (line.startsWith("/")) {
					server.dispatchCommand(player, line.substring(1));
				} else if (part[0].equals("console")) {
					server.dispatchCommand(server.getConsoleSender(), line.trim().substring(8));
				} else if (part[0].equals("tab")) {
					System.out.println(server.tabComplete(player, line.substring(line.indexOf("tab ") + 4).replaceFirst("^/", "")));
				} else if (part[0].equals("tp")) {
					World world = Objects.requireNonNull(server.getWorld(part[1]), "no world " + part[1]);
					player.teleport(new Location(world, Double.parseDouble(part[2]), Double.parseDouble(part[3]), Double.parseDouble(part[4]), 0, 0));
				} else if (part[0].equals("join")) {
					server.join(player);
				} else if (part[0].equals("op") || part[0].equals("deop")) {
					player.setOp(part[0].equals("op"));
				} else if (part[0].equals("perm")) {
					player.addPermission(part[1]);
				} else if (part[0].equals("locale")) {
					player.setLocale(part[1]);
				} else if (part[0].equals("tick")) {
					for (int i = Integer.parseInt(part[1]); i > 0; i--) {
						server.getScheduler().tick();
					}
				} else if (part[0].equals("stop")) {
					return;
				} else if (!line.isBlank()) {
					System.out.println("Lines: /<command>, console <command>, tab /<command>, tp <world> <x> <y> <z>, join, op, deop, perm <name>, locale <locale>, tick <n>, stop");
				}
			} catch (RuntimeException e) {
				System.out.println("Could not run " + line + ": " + e);
			}
		}
	}
}
