/*
 * Checks what enabling leaves in plugins/BackupSystem: config.yml at version 1 with language en,
 * the en and de language files, an empty BackupSystems list and the tab completer on bs. A
 * config.yml without config-version is replaced by the default, while edited language texts are
 * kept and missing keys are added.
 */
package de.elnelio.BackupSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class EnableTest extends ServerTest {

	@Test
	void enablingWritesItsFilesAndSetsTheTabCompleter() throws Exception {
		start();
		assertEquals(1, data("config.yml").getInt("config-version"));
		assertEquals("en", data("config.yml").getString("language"));
		// The file keeps the raw & colour codes; only the first line of the multi-line help is
		// compared.
		assertEquals("&3Help for BackupSystem:", data("languages/en").getString("help-message").split("\n")[0]);
		assertEquals("&cDu hast keinen Zugriff auf diesen Befehl!", data("languages/de").getString("no-permissions"));
		assertEquals(List.of(), backups());
		assertTrue(read("plugins/BackupSystem/BackupSystems").contains("BackupSystems: []"));
		assertInstanceOf(tabComplet_TABCOMPLETER.class, server.getPluginCommand("bs").getTabCompleter());
	}

	@Test
	void anOldConfigIsReplacedAndEditedTextsAreKept() throws Exception {
		new File("plugins/BackupSystem/languages").mkdirs();
		// Has no config-version, so German is lost and en comes back.
		write("plugins/BackupSystem/config.yml", "language: de\n");
		write("plugins/BackupSystem/languages/en", "help-message: Ask the admins\n");
		start();
		assertEquals(1, data("config.yml").getInt("config-version"));
		assertEquals("en", data("config.yml").getString("language"));
		assertEquals("Ask the admins", data("languages/en").getString("help-message"));
		assertEquals("&c/bs update", data("languages/en").getString("help-update"));
	}
}
