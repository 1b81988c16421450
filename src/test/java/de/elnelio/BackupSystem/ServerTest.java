package de.elnelio.BackupSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.ExampleServer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the plug-in in the stand-in server, in an emptied server folder: the working directory,
 * target/server. Collects what the player and the console are sent.
 */
abstract class ServerTest {
	/**
	 * Kept to restore the real output after each test, since tests replace System.out.
	 */
	private static final PrintStream STDOUT = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	Server server;
	Player player;

	@BeforeEach
	void emptyServerFolder() throws IOException {
		File folder = new File("").getAbsoluteFile();
		// Guards the deletion below, which empties whatever folder the tests run in.
		assertEquals("server", folder.getName());
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			// Reverse order deletes files before their folders, which must be empty to be deleted.
			files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(folder.toPath())).forEach(f -> f.toFile().delete());
		}
		// Messages to players and the console are printed, so capturing System.out captures them.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	void restoreOut() {
		System.setOut(STDOUT);
	}

	/** Starts the server with these extra worlds; the player Alex joins in the main world. */
	void start(String... worlds) throws Exception {
		server = ExampleServer.start(worlds);
		player = new Player("Alex", new Location(server.getWorld("world"), 0.5, 65, 0.5, 0, 0));
		// Joining fires the join event, as for a player who logs in.
		server.join(player);
	}

	/** Writes config.yml before the start: its language, and a file on this machine as the update address. */
	void config(String language, String latestVersion) throws IOException {
		write("latest", latestVersion);
		new File("plugins/BackupSystem").mkdirs();
		// The resource id follows '?', a query, so every id reads the file latest.
		write("plugins/BackupSystem/config.yml", "config-version: 1\nlanguage: " + language
				+ "\nupdate:\n  updates-search-interval: 1\n  url: 'file:latest?resource='\n");
	}

	void run(String commandLine) {
		server.dispatchCommand(player, commandLine);
	}

	void ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.getScheduler().tick();
		}
	}

	static String read(String path) throws IOException {
		return Files.readString(Path.of(path));
	}

	static void write(String path, String text) throws IOException {
		Files.writeString(Path.of(path), text);
	}

	/** A file of the plug-in's data folder. */
	static YamlConfiguration data(String name) {
		// Loaded afresh on each call, so it shows what is on disk now.
		return YamlConfiguration.loadConfiguration(new File("plugins/BackupSystem", name));
	}

	static List<String> backups() {
		return data("BackupSystems").getStringList("BackupSystems");
	}

	/** What was printed since the last call. */
	String said() {
		String text = printed.toString(StandardCharsets.UTF_8);
		// Reset so that the next call returns only newer output.
		printed.reset();
		return text;
	}
}
