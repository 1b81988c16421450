/*
 * Tests update lookups by pointing update.url at the local file "latest" through config(); its
 * text is the version compared with the running 1.0. bs update answers the sender directly. The
 * timed check logs to the BackupSystem logger, and afterwards notifies joining players who may
 * receive notices.
 */
package de.elnelio.BackupSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class UpdateTest extends ServerTest {
	/**
	 * Shared by the English and German notices; each one appends its own text and a closing
	 * parenthesis.
	 */
	private static final String LINK = " (opens https://www.spigotmc.org/resources/backupsystem.11352/, shows ";

	@Test
	void updateSendsTheLinkToANewerVersion() throws Exception {
		config("en", "2.0");
		start();
		player.setOp(true);
		run("bs update");
		assertTrue(said().endsWith("[Alex] §cBackupSystem 2.0 is out! You use: 1.0! §nLink to Spigot" + LINK + "click here to open link!)\n"));
	}

	@Test
	void updateAnswersTheNewestVersionWrongArgumentsAndMissingPermission() throws Exception {
		config("en", "1.0");
		start();
		player.addPermission("bs.main");
		// bs.main alone does not allow update; bs.update is needed as well.
		run("bs update");
		assertEquals("[Alex] §cYou do not have access to that command!\n", said());
		player.addPermission("bs.update");
		run("bs update");
		assertEquals("[Alex] §cYou have already the newest Version!\n", said());
		run("bs update now");
		assertEquals("[Alex] §c/bs update\n", said());
	}

	@Test
	void theTimedCheckLogsAndNotifiesPermittedPlayersWhoJoinLater() throws Exception {
		config("de", "2.0");
		List<String> logged = new ArrayList<>();
		Logger logger = Logger.getLogger("BackupSystem");
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		start();
		player.setOp(true);
		// Joining before the check has run sends nothing.
		server.join(player);
		// With updates-search-interval 1, nothing happens in the first 1199 ticks and the check
		// runs on tick 1200.
		ticks(1199);
		assertEquals(List.of(), logged);
		assertEquals("", said());
		ticks(1);
		assertEquals(List.of("Checking for updates...", "Update found! 2.0"), logged);
		said();
		Player notified = new Player("Nora", player.getLocation());
		notified.addPermission("bs.notify");
		server.join(notified);
		server.join(new Player("Guest", player.getLocation()));
		server.join(player);
		// Nora holds bs.notify and Alex is op, so each gets the German notice, in join order,
		// within 40 ticks; Guest gets none.
		ticks(40);
		String notice = "§cBackupSystem 2.0 ist raus! Du benutzt: 1.0! §nLink zu Spigot" + LINK + "Klick hier um zum Plugin zu kommen!)\n";
		assertEquals("[Nora] " + notice + "[Alex] " + notice, said());
	}

	@Test
	void prepairURLSplitsTheMarkupAndGivesNothingWithoutIt() {
		// Traced: url u, link text L, hover h, the text with the markup cut out as "A L B", then
		// the text before and after the markup.
		assertEquals(List.of("u", "L", "h", "A L B", "A ", " B"), BackupSystem.prepairURL("A [url=u]L[hover=h] B"));
		// Without a [hover=] part, the result is empty.
		assertEquals(List.of(), BackupSystem.prepairURL("A [url=u]L B"));
	}
}
