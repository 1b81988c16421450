package de.elnelio.BackupSystem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Looks up the latest published version of a resource at the address in config.yml
 * ("update.url", followed by the resource id), which answers the version as plain text.
 */
public class Updater {

	/**
	 * FAILED is also what an empty answer leaves, so callers can't tell an empty reply from a
	 * failed lookup.
	 */
	public enum UpdateResult {
		NEW_VERSION, NO_UPDATE, FAILED
	}

	/**
	 * Stays null when the lookup throws; holds the empty string when the answer is blank.
	 */
	private String latestVersion = null;
	private UpdateResult result = UpdateResult.FAILED;

	public Updater(int resourceId) {
		// The id is appended as text, so update.url must end where it belongs:
		// 'file:latest?resource=' and 7 give 'file:latest?resource=7'.
		try (InputStream in = new URL(BackupSystem.pl.getConfig().getString("update.url") + resourceId).openStream()) {
			latestVersion = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			if (!latestVersion.isEmpty()) {
				// Any other version than the running one counts as new.
				result = latestVersion.equals(BackupSystem.pl.getDescription().getVersion()) ? UpdateResult.NO_UPDATE : UpdateResult.NEW_VERSION;
			}
		} catch (IOException e) {
			// The lookup failed: result stays FAILED.
		}
	}

	public UpdateResult getUpdateResult() {
		return result;
	}

	public String getLatestVersion() {
		return latestVersion;
	}
}
