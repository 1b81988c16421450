/*
 * Drives the bs command through ServerTest. Each test starts the server with extra worlds, sends
 * command lines as the player Alex, and checks three things: the printed text, the folders on disk
 * and the list in plugins/BackupSystem/BackupSystems. A world's backup is a folder with the
 * world's name plus ".backup", and that folder name goes into the list. said() returns and clears
 * what was printed so far, so tests call it between steps to keep earlier replies out of the next
 * assertion.
 */
package de.elnelio.BackupSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BackupJobsTest extends ServerTest {

	/**
	 * Op status lets Alex pass the permission check of every subcommand, as the tab completion
	 * test shows once it is switched on.
	 */
	void startAsOp(String... worlds) throws Exception {
		start(worlds);
		player.setOp(true);
	}

	void goTo(String world, double y) {
		// Stands Alex in the middle of block 0, 0 of that world at height y, so the loadBackup
		// tests can check where he is put back.
		player.teleport(new Location(Bukkit.getWorld(world), 0.5, y, 0.5, 0, 0));
	}

	void listBackups(String... names) throws Exception {
		// Overwrites the list without making any folder, so a name such as gone.backup can be
		// listed with no backup behind it.
		YamlConfiguration list = data("BackupSystems");
		list.set("BackupSystems", List.of(names));
		list.save(new File("plugins/BackupSystem/BackupSystems"));
	}

	@Test
	void bsAloneOrUnknownGivesHelpElseNoPermissionOrNoPlayer() throws Exception {
		start();
		// bs.main alone is enough for the help text.
		player.addPermission("bs.main");
		run("bs");
		assertTrue(said().startsWith("[Alex] §3Help for BackupSystem:"));
		run("bs unknown");
		assertTrue(said().startsWith("[Alex] §3Help for BackupSystem:"));
		// Guest was never joined and holds no permission, so he gets the refusal instead of help.
		server.dispatchCommand(new Player("Guest", player.getLocation()), "bs");
		assertEquals("[Guest] §cYou do not have access to that command!\n", said());
		server.dispatchCommand(server.getConsoleSender(), "bs");
		assertEquals("[console] §cYou must be a player!\n", said());
	}

	@Test
	void createBackupCopiesTheWorldOverAnOldCopyAndListsIt() throws Exception {
		startAsOp("arena");
		new File("arena.backup").mkdirs();
		// This file sits in an older copy and must be gone afterwards, so the new copy replaces
		// the folder instead of merging into it.
		write("arena.backup/old", "old");
		run("bs createBackup arena");
		assertTrue(said().endsWith("[Alex] §aComplete!\n"));
		assertFalse(new File("arena.backup/old").exists());
		// The generated arena keeps its blocks in memory until it is saved, so arena/blocks
		// existing here also shows the world was saved before the copy.
		assertEquals(read("arena/blocks"), read("arena.backup/blocks"));
		assertEquals(List.of("arena.backup"), backups());
	}

	@Test
	void createBackupRefusesMainWorldsUnknownWorldsAndWrongArguments() throws Exception {
		startAsOp("arena");
		// world_nether is one of the three main worlds that ExampleServer.start makes.
		run("bs createBackup world_nether");
		assertEquals("[Alex] §cYou can not create a backup of a Mainworld!\n", said());
		run("bs createBackup nowhere");
		assertEquals("[Alex] §cThis world do not exists! Argument: §6nowhere\n", said());
		run("bs createBackup");
		assertEquals("[Alex] §c/bs createBackup [worldname|all]\n", said());
		assertEquals(List.of(), backups());
	}

	@Test
	void createBackupAllCopiesEveryWorldButTheMainWorlds() throws Exception {
		startAsOp("arena", "lobby");
		run("bs createBackup all");
		assertTrue(new File("arena.backup/blocks").exists());
		assertTrue(new File("lobby.backup/blocks").exists());
		assertFalse(new File("world.backup").exists());
		assertEquals(List.of("arena.backup", "lobby.backup"), backups());
	}

	@Test
	void withFewerThanThreeWorldsAllAreMainWorlds() throws Exception {
		startAsOp();
		// Leaves only world and world_nether loaded; neither is then offered, only "all".
		Bukkit.unloadWorld("world_the_end", false);
		assertEquals(List.of("all"), server.tabComplete(player, "bs createBackup "));
		run("bs createBackup nowhere");
		assertEquals("[Alex] §cThis world do not exists! Argument: §6nowhere\n", said());
	}

	@Test
	void setLocationStoresThePointInAMainWorldOnly() throws Exception {
		startAsOp("arena");
		player.teleport(new Location(Bukkit.getWorld("world_nether"), 1.5, 70, -2.5, 90, 10));
		run("bs setLocation");
		YamlConfiguration point = data("location");
		assertEquals("world_nether", point.getString("world"));
		// x, y and z are read as doubles and yaw and pitch as ints, because List.equals compares
		// the boxed values: 90.0 would not equal 90.
		assertEquals(List.of(1.5, 70.0, -2.5, 90, 10), List.of(point.getDouble("x"), point.getDouble("y"), point.getDouble("z"), point.getInt("yaw"), point.getInt("pitch")));
		goTo("arena", 65);
		said();
		run("bs setLocation");
		assertEquals("[Alex] §cThe teleport point can only be in a mainworld! mainworlds: world, world_nether, world_the_end\n", said());
		// The refused call kept the stored point.
		assertEquals("world_nether", data("location").getString("world"));
	}

	@Test
	void loadBackupRestoresTheWorldAndPutsThePlayersBackOnTheGround() throws Exception {
		startAsOp("arena", "lobby");
		run("bs setLocation");
		run("bs createBackup arena");
		// The backup now holds one stone block at 0, 60, 0 instead of the grass floor at 64.
		write("arena.backup/blocks", "0 60 0 STONE\n");
		// This file exists only in the live world, so the restore must remove it.
		write("arena/junk", "junk");
		goTo("arena", 70);
		said();
		run("bs loadBackup arena");
		// Right after the command, Alex stands at the point in world, away from arena.
		assertEquals("world", player.getWorld().getName());
		assertFalse(new File("arena/junk").exists());
		assertEquals("0 60 0 STONE\n", read("arena/blocks"));
		// arena was unloaded and loaded again, so it now sits at the end of the world list, after
		// lobby.
		assertEquals("arena", Bukkit.getWorlds().get(4).getName());
		// Alex stays at the point for 9 ticks and is brought back on the 10th.
		ticks(9);
		assertEquals("world", player.getWorld().getName());
		ticks(1);
		assertEquals("arena", player.getWorld().getName());
		// In arena he is put one block above the stone at y 60, not at the 70 he left from.
		assertEquals(61, player.getLocation().getY());
		assertTrue(said().endsWith("[Alex] §aComplete!\n"));
	}

	@Test
	void loadBackupRefusesWithoutPointOrBackupAndOutsideTheServerFolder() throws Exception {
		startAsOp("arena");
		run("bs createBackup arena");
		said();
		// A backup exists but no point is stored yet.
		run("bs loadBackup arena");
		assertEquals("[Alex] §cPlease set the teleport point first!\n", said());
		run("bs setLocation");
		new File("../outside.backup").mkdirs();
		said();
		run("bs loadBackup ../outside");
		// Deleted before the assertion, so the folder outside the server folder goes even if the
		// assertion fails.
		new File("../outside.backup").delete();
		assertEquals("[Alex] §cThis backup do not exists! Argument: §6../outside\n", said());
		assertFalse(new File("../outside").exists());
		run("bs loadBackup nowhere");
		assertEquals("[Alex] §cThis backup do not exists! Argument: §6nowhere\n", said());
	}

	@Test
	void loadBackupOfAnUnloadedWorldReplacesItsOldFolder() throws Exception {
		startAsOp("arena");
		run("bs setLocation");
		run("bs createBackup arena");
		// Unloading with save writes arena's blocks to its folder, which is then changed while the
		// world is not loaded.
		Bukkit.unloadWorld("arena", true);
		write("arena/blocks", "0 50 0 DIRT\n");
		run("bs loadBackup arena");
		assertEquals(read("arena.backup/blocks"), read("arena/blocks"));
		assertEquals("arena", Bukkit.getWorlds().get(3).getName());
	}

	@Test
	void loadBackupOfABackupThatCannotBeCopiedReportsTheError() throws Exception {
		startAsOp("arena");
		run("bs setLocation");
		run("bs createBackup arena");
		// A link to a file that does not exist makes copying the backup fail.
		Files.createSymbolicLink(Path.of("arena.backup/level.dat"), Path.of("missing"));
		run("bs loadBackup arena");
		assertTrue(said().endsWith("[Alex] §cThere has been an error! Please restart the server or Reloaded him!\n"));
		// After the failure arena stays unloaded, both for one backup and for all.
		assertNull(Bukkit.getWorld("arena"));
		run("bs loadBackup all");
		assertTrue(said().endsWith("[Alex] §cThere has been an error! Please restart the server or Reloaded him!\n"));
		assertNull(Bukkit.getWorld("arena"));
	}

	@Test
	void loadBackupAllRestoresEveryListedBackupLoadedOrNot() throws Exception {
		startAsOp("arena", "lobby");
		run("bs setLocation");
		run("bs createBackup all");
		write("arena.backup/blocks", "0 60 0 STONE\n");
		listBackups("arena.backup", "gone.backup", "lobby.backup");
		Bukkit.unloadWorld("lobby", true);
		goTo("arena", 70);
		said();
		run("bs loadBackup all");
		assertTrue(said().endsWith("[Alex] §aComplete!\n"));
		// With all, unlike a single loadBackup, Alex is back in arena at y 61 before any tick
		// passes.
		assertEquals("arena", player.getWorld().getName());
		assertEquals(61, player.getLocation().getY());
		assertEquals("0 60 0 STONE\n", read("arena/blocks"));
		// The unloaded lobby is loaded again too, at the end of the world list.
		assertEquals("lobby", Bukkit.getWorlds().get(4).getName());
		// The listed entry without a folder is dropped.
		assertEquals(List.of("arena.backup", "lobby.backup"), backups());
	}

	@Test
	void delBackupDeletesOneOrAllBackups() throws Exception {
		startAsOp("arena", "lobby");
		run("bs createBackup all");
		run("bs delBackup arena");
		assertFalse(new File("arena.backup").exists());
		assertEquals(List.of("lobby.backup"), backups());
		said();
		run("bs delBackup nowhere");
		assertEquals("[Alex] §cThis backup do not exists! Argument: §6nowhere\n", said());
		run("bs delBackup all");
		assertFalse(new File("lobby.backup").exists());
		assertEquals(List.of(), backups());
	}

	@Test
	void tabCompletionOffersWhatTheSenderMayUse() throws Exception {
		start("arena", "lobby");
		// The completer is set, so this null comes from the completer itself for a sender without
		// bs.main.
		assertNull(server.tabComplete(player, "bs "));
		player.addPermission("bs.main");
		player.addPermission("bs.createBackup");
		assertEquals(List.of("createBackup"), server.tabComplete(player, "bs "));
		// all, plus each loaded world that is not a main world.
		assertEquals(List.of("all", "arena", "lobby"), server.tabComplete(player, "bs createBackup "));
		player.setOp(true);
		assertEquals(List.of("createBackup", "delBackup", "loadBackup", "setLocation", "update"), server.tabComplete(player, "bs "));
		run("bs createBackup arena");
		listBackups("arena.backup", "gone.backup");
		// Only listed backups whose folder exists are offered, without the ".backup" suffix;
		// completing also drops gone.backup from the file.
		assertEquals(List.of("all", "arena"), server.tabComplete(player, "bs loadBackup "));
		assertEquals(List.of("arena.backup"), backups());
		// The typed prefix filters the names: "ar" keeps arena but not all.
		assertEquals(List.of("arena"), server.tabComplete(player, "bs delBackup ar"));
	}

	@Test
	void theLanguageFollowsTheConfigAndTheClientLocale() throws Exception {
		config("de", "1.0");
		start();
		player.setOp(true);
		run("bs");
		assertTrue(said().startsWith("[Alex] §3Hilfe für BackupSystem:"));
		// Rewritten while the server runs, and the next command already follows it: auto takes the
		// language from the client's locale.
		config("auto", "1.0");
		player.setLocale("de_de");
		run("bs");
		assertTrue(said().startsWith("[Alex] §3Hilfe für BackupSystem:"));
		player.setLocale("en_us");
		run("bs");
		assertTrue(said().startsWith("[Alex] §3Help for BackupSystem:"));
		// fr gives the English texts even for a German client.
		config("fr", "1.0");
		player.setLocale("de_de");
		run("bs");
		assertTrue(said().startsWith("[Alex] §3Help for BackupSystem:"));
	}
}
