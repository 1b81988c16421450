/*
 * Bukkit plugin that copies world folders to sibling "<world>.backup" folders, restores them over
 * the live world folders, deletes them, and reports progress in English or German. onEnable
 * prepares the data folder, the config, a YAML registry named BackupSystems that lists every
 * backup folder, and two language files, then registers the tab completer, the join listener and a
 * repeating update check. Every /bs subcommand runs through onCommand on the calling player's
 * thread, using deleteWorld, copyDir and copyFile for disk work and Multiverse-Core plus Bukkit to
 * unload and reload worlds. The update timer stores a clickable notice in the update field, which
 * onJoin later shows to permitted players. World and backup folders are resolved against the
 * server's working directory, not the plugin data folder.
 */
package de.elnelio.BackupSystem;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiverseCore.utils.WorldManager;
import com.rylinaux.plugman.util.PluginUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class BackupSystem extends JavaPlugin implements Listener {

	/**
	 * Shared by every copyFile call: each call replaces both with buffered wrappers around its own
	 * file streams, so at any moment they hold only the streams of the most recent copy.
	 */
	private static BufferedInputStream in = null;
	private static BufferedOutputStream out = null;
	/**
	 * Name of the world currently being restored by the "loadBackup all" loop, made from each
	 * registry entry by removing ".backup"; that loop is the only code that writes and reads it.
	 */
	private String worldName = null;
	private boolean restart = false;
    /**
     * Clickable update notice built by the timer task in searchUpdates; it stays null until a
     * newer version is reported, and onJoin sends it only once it is non-null.
     */
    public TextComponent update = null;
    /**
     * Set to this instance at the start of onEnable; the update messages read the installed
     * version from its plugin description.
     */
    public static Plugin pl;
    /**
     * Handle of the repeating update-check timer started in searchUpdates.
     */
    BukkitTask task;
    
    /**
     * Makes sure config.yml exists and is at least version confversion. A missing file is copied
     * from the bundled resource. An older file is deleted and replaced by a fresh bundled copy,
     * which discards every value the admin changed in it.
     */
    private void initConfig(int confversion){
    	if (!(new File(this.getDataFolder(), "config.yml").exists())) {
            this.saveResource("config.yml", false);
        }
    	
    	// getInt returns 0 for an absent key, so a config.yml without "config-version" counts as
    	// version 0 and is replaced when onEnable asks for version 1.
    	YamlConfiguration co = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
    	
    	if(co.getInt("config-version") < confversion) {
    		// The old file has to be deleted first, because saveResource with false as the second
    		// argument does not overwrite an existing file.
    		new File(this.getDataFolder(), "config.yml").delete();
        	this.saveResource("config.yml", false);
    	}
    }
    
    @Override
    public void onEnable() {
    	// Set before anything else so that code running later, such as the update task, can
    	// already reach the plugin through pl.
    	pl = this;
    	
    	File f = getDataFolder();
		if(!f.exists()) {
			f.mkdirs();
		}
		
		File lang = new File(getDataFolder(), "languages");
		if(!lang.exists()) {
			lang.mkdirs();
		}
		
		// Registry file: the YAML key "BackupSystems" holds the list of backup folder names such
		// as "world_x.backup". createBackup adds to it, while loadBackup and delBackup prune or
		// remove entries.
		File bs = new File(getDataFolder(), "BackupSystems");
		if (!bs.exists()) {
			try {
				bs.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		File ps = new File(getDataFolder(), "pluginstats");
		if (!ps.exists()) {
			try {
				ps.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Runs after the data folder exists, since saveResource writes into it.
		initConfig(1);
		
		// addDefault plus copyDefaults(true) writes an empty "BackupSystems" list only when the
		// key is absent, so existing registry entries survive every restart.
		YamlConfiguration confi = YamlConfiguration.loadConfiguration(bs);
		confi.addDefault("BackupSystems", new ArrayList<String>());
		confi.options().copyDefaults(true);
		try {
			confi.save(bs);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		//English Language Messages
		File eng = new File(getDataFolder(), "languages//en");
		// Each language file is a flat YAML map from message key to text. '&' colour codes are
		// translated later in message(), and placeholders such as %worldname% are filled by
		// String.replace in onCommand.
		if(!eng.exists()) {
			try {
				eng.createNewFile();
			} catch (IOException e) {
			}
		}
		
		// Registers tabComplet_TABCOMPLETER for the "bs" command; getCommand returns null if
		// plugin.yml does not declare "bs", which would make this call throw during enable.
		getCommand("bs").setTabCompleter(new tabComplet_TABCOMPLETER(this));
		
		YamlConfiguration en = YamlConfiguration.loadConfiguration(eng);
		
		en.addDefault("no-permissions", "&cYou do not have access to that command!");
		
		en.addDefault("help-message", "&3Help for BackupSystem:\n  &6/bs createBackup [worldname|all] &c&l| &r&aCreate|Override a Backup.\n &6/bs loadBackup [worldname|all] &c&l| &r&aLoad a Backup.\n  &6/bs delBackup [worldname|all] &c&l| &r&aDelete a Backup.\n &6/bs setLocation &c&l| &r&aSet the teleport point when a backup is loaded.\n &6/bs update &c&l| &r&aCheck if a new version is out.");
		en.addDefault("help-createBackup", "&c/bs createBackup [worldname|all]");
		en.addDefault("help-loadBackup", "&c/bs loadBackup [worldname|all]");
		en.addDefault("help-delBackup", "&c/bs delBackup [worldname|all]");
		en.addDefault("help-setLocation", "&c/bs setLocation");
		en.addDefault("help-update", "&c/bs update");
		en.addDefault("error-message", "&cThere has been an error! Please restart the server or Reloaded him!");
		
		// /bs createBackup [world]
		en.addDefault("createBackup-one-start", "&cStart creating a backup of the world: &6%worldname%&c.");
		// "%worldpercent%%" is a placeholder followed by a literal percent sign, so a value of 50
		// renders as "(50%)".
		en.addDefault("createBackup-one-loading", "&cCreating backup of &6%worldname%&c...(%worldpercent%%)");
		en.addDefault("createBackup-one-finish", "&aComplete!");
		en.addDefault("createBackup-one-no-world", "&cThis world do not exists! Argument: &6%worldname%");
		en.addDefault("createBackup-one-no-main-world", "&cYou can not create a backup of a Mainworld!");
		
		// /bs createBackup all
		en.addDefault("createBackup-all-start", "&cStart creating backups of all worlds.(%amount%)");
		en.addDefault("createBackup-all-loading", "&cCreating backup of &6%worldname%&c...(%worldpercent%%)");
		en.addDefault("createBackup-all-finish", "&aFinish with creating the backup: &6%worldname%&a.(%allpercent%%)");
		en.addDefault("createBackup-all-finish-all", "&aComplete!");
		
		// /bs loadBackup [world]
		en.addDefault("loadBackup-one-start", "&cStart loading a backup of the world: &6%worldname%&c.");
		en.addDefault("loadBackup-one-loading", "&cLoading backup of &6%worldname%&c...(%worldpercent%%)");
		en.addDefault("loadBackup-one-finish", "&aComplete!");
		en.addDefault("loadBackup-one-no-backup", "&cThis backup do not exists! Argument: &6%backupname%");
		en.addDefault("loadBackup-one-no-teleportpoint", "&cPlease set the teleport point first!");
		
		// /bs loadBackup all
		en.addDefault("loadBackup-all-start", "&cStart loading a backup of all worlds.(%amount%)");
		en.addDefault("loadBackup-all-loading", "&cLoading backup of &6%worldname%&c...(%worldpercent%%)");
		en.addDefault("loadBackup-all-finish", "&aFinish with loading the backup: &6%worldname%&a.(%allpercent%%)");
		en.addDefault("loadBackup-all-finish-all", "&aComplete!");
		en.addDefault("loadBackup-all-no-teleportpoint", "&cPlease set the teleport point first!");
		
		// /bs delBackup [world]
		en.addDefault("delBackup-one-start", "&cStart deletion of backup of the world: &6%worldname%&c...");
		en.addDefault("delBackup-one-finish", "&aComplete!");
		en.addDefault("delBackup-one-no-backup", "&cThis backup do not exists! Argument: &6%backupname%");
		
		// /bs delBackup all
		en.addDefault("delBackup-all-start", "&cStart delation of all backups...(%amount%)");
		en.addDefault("delBackup-all-loading", "&cDelete of backup of &6%worldname%&c...(%backuppercent%)");
		en.addDefault("delBackup-all-finish-all", "&aComplete!");
		
		//Setting the teleport point
		en.addDefault("setLocation-only-mainworld", "&cThe teleport point can only be in a mainworld! mainworlds: %mainworlds%");
		en.addDefault("setLocation-set", "&aThe teleport point has been set!");
		
		//Update checker
		en.addDefault("update-avaiable", "&cBackupSystem %newversion% is out! You use: %oldversion%! [url=https://www.spigotmc.org/resources/backupsystem.11352/]Link to Spigot[hover=click here to open link!]");
		en.addDefault("update-already-newest", "&cYou have already the newest Version!");
    			
		// copyDefaults(true) followed by save adds only the keys that are missing from the file,
		// so texts an admin has edited are kept while newly added keys appear.
		en.options().copyDefaults(true);
    		
		try {
			en.save(eng);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//German Language messages
		File deu = new File(getDataFolder(), "languages//de");
		if(!deu.exists()) {
			try {
				deu.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		YamlConfiguration de1 = YamlConfiguration.loadConfiguration(deu);
		
		de1.addDefault("no-permissions", "&cDu hast keinen Zugriff auf diesen Befehl!");
		
		de1.addDefault("help-message", "&3Hilfe für BackupSystem:\n  &6/bs createBackup [worldname|all] &c&l| &r&aErstelle|Überschreibe ein Backup.\n &6/bs loadBackup [worldname|all] &c&l| &r&aLade ain Backup.\n  &6/bs delBackup [worldname|all] &c&l| &r&aLösche ein Backup.\n &6/bs setLocation &c&l| &r&aSetzte die Teleportposition.\n &6/bs update &c&l| &r&aÜberprüfe ob eine neue Version raus ist.");
		de1.addDefault("help-createBackup", "&c/bs createBackup [worldname|all]");
		de1.addDefault("help-loadBackup", "&c/bs loadBackup [worldname|all]");
		de1.addDefault("help-delBackup", "&c/bs delBackup [worldname|all]");
		de1.addDefault("help-setLocation", "&c/bs setLocation");
		de1.addDefault("help-update", "&c/bs update");
		de1.addDefault("error-message", "&cEs ist ein Fehler aufgetreten! Bitte starte den Server neu oder reloade ihn!");
		
		
		// /bs createBackup [world]
		de1.addDefault("createBackup-one-start", "&cEs wird ein Backup von der Welt: &6%worldname%&c gemacht.");
		de1.addDefault("createBackup-one-loading", "&cErstelle Backup von &6%worldname%&c...(%worldpercent%%)");
		de1.addDefault("createBackup-one-finish", "&aFertig!");
		de1.addDefault("createBackup-one-no-world", "&cDiese Welt existirt nicht! Argument: &6%worldname%");
		de1.addDefault("createBackup-one-no-main-world", "&cDu kannst kein Backup von einer Hauptwelt machen!");
		
		// /bs createBackup all
		de1.addDefault("createBackup-all-start", "&cErstelle von allen Welten Backups.(%amount%)");
		de1.addDefault("createBackup-all-loading", "&cErstelle ein Backup von &6%worldname%&c...(%worldpercent%%)");
		de1.addDefault("createBackup-all-finish", "&aFertig mit dem Erstellen eines Backups der Welt: &6%worldname%&a.(%allpercent%%)");
		de1.addDefault("createBackup-all-finish-all", "&aFertig!");
		
		// /bs loadBackup [world]
		de1.addDefault("loadBackup-one-start", "&cEin Backup von der Welt: &6%worldname%&c wird eingespielt!");
		de1.addDefault("loadBackup-one-loading", "&cSpiele Backup: &6%worldname%&c ein...(%worldpercent%%)");
		de1.addDefault("loadBackup-one-finish", "&aFertig!");
		de1.addDefault("loadBackup-one-no-backup", "&cDieses Backup existiert nicht! Argument: &6%backupname%");
		de1.addDefault("loadBackup-one-no-teleportpoint", "&cBitte setzte erst den Teleportpunkt!");
		
		// /bs loadBackup all
		de1.addDefault("loadBackup-all-start", "&cEs wird für jede Welt ein Backup eingespielt.(%amount%)");
		de1.addDefault("loadBackup-all-loading", "&cBackup von &6%worldname%&c wird eingespielt...(%worldpercent%%)");
		de1.addDefault("loadBackup-all-finish", "&aFertig mit dem Einspielen von: &6%worldname%&a.(%allpercent%%)");
		de1.addDefault("loadBackup-all-finish-all", "&aFertig!");
		de1.addDefault("loadBackup-all-no-teleportpoint", "&cBitte setzte erst den Teleportpunkt!");
		
		// /bs delBackup [world]
		de1.addDefault("delBackup-one-start", "&cLösche das Backup von: &6%worldname%&c...");
		de1.addDefault("delBackup-one-finish", "&aFertig!");
		de1.addDefault("delBackup-one-no-backup", "&cDiese Baackup existiert nicht! Argument: &6%backupname%");
		
		// /bs delBackup all
		de1.addDefault("delBackup-all-start", "&cLösche alle WeltBackups...(%amount%)");
		de1.addDefault("delBackup-all-loading", "&cLösche Backup von &6%worldname%&c...(%backuppercent%%)");
		de1.addDefault("delBackup-all-finish-all", "&aFertig!");
		
		//Setting the teleport point
		de1.addDefault("setLocation-only-mainworld", "&cDer Teleportpunkt muss in einer Hauptwelt sein! Hauptwelten: %mainworlds%");
		de1.addDefault("setLocation-set", "&aDer Teleportpunkt wurde gesetzte!");
		
		//Update checker
		de1.addDefault("update-avaiable", "&cBackupSystem %newversion% ist raus! Du benutzt: %oldversion%! [url=https://www.spigotmc.org/resources/backupsystem.11352/]Link zu Spigot[hover=Klick hier um zum Plugin zu kommen!]");
		de1.addDefault("update-already-newest", "&cDu hast bereits die neuste Version!");
    		
		
		
		// Without this registration the onJoin handler would never receive PlayerJoinEvent and the
		// update notice would never be shown.
		this.getServer().getPluginManager().registerEvents(this, this);
		de1.options().copyDefaults(true);
    		
		try {
			de1.save(deu);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs last, after both language files are written, because the update task builds its
		// notice through message().
		searchUpdates();
    }
    
    /**
     * Sends the stored update notice to a joining player who has bs.notify or is an operator. The
     * notice is sent 40 ticks (two seconds at the standard 20 ticks per second) after the join.
     * Nothing happens while update is still null.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
    	Player p = e.getPlayer();
    	if (update != null) {
    		if(p.hasPermission("bs.notify") || p.isOp()) {
    			Bukkit.getScheduler().runTaskLater(this, new Runnable() {
        			@Override
        			public void run() {
        				p.spigot().sendMessage(update);
        			}    		
    			}, 40L);
    		}
    	}
    }

	/**
	 * Loads the message at path from a language file on every call, so edits to those files take
	 * effect without a reload. The choice depends on the config "language": "de" always uses
	 * German; "auto" uses German when the player's client locale starts with "de" and English
	 * otherwise, and also English when p is null; any other value uses English. '&' codes are then
	 * translated into section-sign colour codes.
	 */
	public String message(Player p, String path) {
		String msg = null;
		if (this.getConfig().getString("language").equals("de")) {
			File deu = new File(getDataFolder(), "languages//de");
			YamlConfiguration de1 = YamlConfiguration.loadConfiguration(deu);

			msg = de1.getString(path);
			msg = ChatColor.translateAlternateColorCodes('&', msg);
			
		} else if(this.getConfig().getString("language").equals("auto")){
			// With p null, as for the error message and the update task, "auto" falls back to
			// English. For example, a locale of "de_at" selects "languages/de", while "en_us"
			// stays on "en".
			String lang = "en";
			
			if (p != null) {
				if(p.spigot().getLocale().startsWith("de")) {
					lang = "de";
				}
			}
			
			File eng = new File(getDataFolder(), ("languages//" + lang));
			YamlConfiguration en = YamlConfiguration.loadConfiguration(eng);

			msg = en.getString(path);
			msg = ChatColor.translateAlternateColorCodes('&', msg);

		} else {
			File eng = new File(getDataFolder(), "languages//en");
			YamlConfiguration en = YamlConfiguration.loadConfiguration(eng);

			msg = en.getString(path);
			msg = ChatColor.translateAlternateColorCodes('&', msg);
		}
		
		if(msg == null) {
			msg = "Error!";
		}
		
		return msg;
	}
    
    /**
     * Handles /bs for players only. It dispatches on args[0] to createBackup, setLocation,
     * loadBackup, delBackup and update, and falls back to the help message. Each branch checks
     * bs.main first and then its own permission node. Any exception thrown inside, including
     * rethrown copy errors and index errors from the world lookups, lands in the outer catch,
     * which reports a generic error and prints the stack trace.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	try {
    		// The config is reread on each command, so a changed "language" value is used without
    		// restarting the server.
    		this.reloadConfig();
    		
        // The registry is loaded once here. Branches that prune entries reload it afterwards so
        // that they work on what was actually saved.
        File bs = new File(getDataFolder(), "BackupSystems");
		YamlConfiguration confi = YamlConfiguration.loadConfiguration(bs);
        if (sender instanceof Player)  {
        	Player p = (Player) sender;
            	if(cmd.getName().equalsIgnoreCase("bs")) {
            		if(p.hasPermission("bs.main")) {
            			if (args.length == 0) {
            				p.sendMessage(message(p, "help-message"));
            			}
            			else if(args[0].equalsIgnoreCase("createBackup")) {
                			if(p.hasPermission("bs.createbackup")) {
                				if (args.length != 2) {
									p.sendMessage(message(p, "help-createBackup"));
								} 
                				else {
                					
                					// "all" backs up every loaded world except the first three in
                					// Bukkit.getWorlds(). With fewer than three worlds loaded,
                					// get(1) or get(2) throws IndexOutOfBoundsException, which the
                					// outer catch reports as an error.
                					if(args[1].equals("all")) {
                						// The announced amount is the world count minus the three
                						// skipped worlds; for example, five loaded worlds announce
                						// 2.
                						p.sendMessage(message(p, "createBackup-all-start").replace("%amount%", String.valueOf(Bukkit.getWorlds().size() - 3)));
                						int count = 0;
                						for(World wo : Bukkit.getWorlds()) {
                							if (!wo.getName().equals(Bukkit.getWorlds().get(0).getName())) {
                								if (!wo.getName().equals(Bukkit.getWorlds().get(1).getName())) {
                									if (!wo.getName().equals(Bukkit.getWorlds().get(2).getName())) {
                										// Flushes the world's chunks to its folder, so the
                										// copy that follows sees the current state on disk.
                										wo.save();
                										/** Nachrichten System **/
                										int pr = 0;
                										// Each world shows six progress steps out of six: pr
                										// 1 to 6 gives 16, 33, 50, 66, 83 and 100 percent
                										// through integer division.
                										pr = pr + 1;
                			                			p.sendMessage(message(p, "createBackup-all-loading").replace("%worldname%", wo.getName()).replace("%worldpercent%", String.valueOf( (pr * 100) / 6 )));
                			                			count++;
                			                			pr = pr + 1;
                			                			p.sendMessage(message(p, "createBackup-all-loading").replace("%worldname%", wo.getName()).replace("%worldpercent%", String.valueOf( (pr * 100) / 6 )));
                			                			// Removes the previous backup before copying.
                			                			// copyFile opens targets in append mode, so leftover
                			                			// files would otherwise get the new bytes added
                			                			// after the old ones.
                			                			deleteWorld(new File(wo.getName() + ".backup"));
                			                			pr = pr + 1;
                			                			p.sendMessage(message(p, "createBackup-all-loading").replace("%worldname%", wo.getName()).replace("%worldpercent%", String.valueOf( (pr * 100) / 6 )));
                			                			try {
                			                				// Copy errors are rethrown unchanged, which aborts
                			                				// the rest of the loop and reaches the outer catch;
                			                				// worlds already copied keep their new backups.
                			                				copyDir(new File(wo.getName()), new File(wo.getName() + ".backup"));
                			                			} catch (FileNotFoundException e) {
                			                				throw e;
                			                			} catch (IOException e) {
                			                				throw e;
                			                			}
                			                			pr = pr + 1;
                			                			p.sendMessage(message(p, "createBackup-all-loading").replace("%worldname%", wo.getName()).replace("%worldpercent%", String.valueOf( (pr * 100) / 6 )));
                			                			
                			                			pr = pr + 1;
                			                			p.sendMessage(message(p, "createBackup-all-loading").replace("%worldname%", wo.getName()).replace("%worldpercent%", String.valueOf( (pr * 100) / 6 )));
                			                			
                			                			
                			                			
                			                			// Only a name that is not yet listed is added and
                			                			// saved, so repeated backups of one world leave a
                			                			// single registry entry.
                			                			List<String> l = confi.getStringList("BackupSystems");
                			                			/** Speichert den World Name in die BackupSystems config **/
                			                			if(!l.contains(wo.getName() + ".backup")) {
                			                				l.add(wo.getName() + ".backup");
                			                				confi.set("BackupSystems", l);
                			                				try {
																confi.save(bs);
															} catch (IOException e) {
																e.printStackTrace();
															}
                			                			}
                			                			
                			                			pr = pr + 1;
                			                			p.sendMessage(message(p, "createBackup-all-loading").replace("%worldname%", wo.getName()).replace("%worldpercent%", String.valueOf( (pr * 100) / 6 )));
                			                			// allpercent is finished worlds times 100 divided by
                			                			// the non-skipped world count; with two eligible
                			                			// worlds, the first reports 50 and the second 100.
                			                			p.sendMessage(message(p, "createBackup-all-finish").replace("%worldname%", wo.getName()).replace("%allpercent%", String.valueOf( (count * 100) / (Bukkit.getWorlds().size() - 3))));
                									}
                								}
                							}
                	                	}
                						p.sendMessage(message(p, "createBackup-all-finish-all"));           					
                					}
                					else {
                						
                					// A single world name is refused when it equals any of the
                					// first three worlds. The size checks keep get(1) and get(2)
                					// from being reached when fewer worlds are loaded.
                					if(!args[1].equals( Bukkit.getWorlds().get(0).getName())) {
                						if(Bukkit.getWorlds().size() < 2 || !args[1].equals(Bukkit.getWorlds().get(1).getName())) {
                							if(Bukkit.getWorlds().size() < 3 || !args[1].equals(Bukkit.getWorlds().get(2).getName())) {
                							
                		                	int pr = 0;
                							File worldf = new File(args[1]);
        		                        	// The result is discarded, but getMultiverseCore
        		                        	// throws a RuntimeException here when Multiverse-Core
        		                        	// is absent, so the command fails before anything on
        		                        	// disk is touched.
        		                        	new WorldManager(getMultiverseCore());
        		                        	World world = Bukkit.getWorld(args[1]);
        		                        	
        		                        	// Both must hold: the world has to be loaded under
        		                        	// that name, and a folder of that name has to exist in
        		                        	// the working directory.
        		                        	if (world != null && worldf.exists()) {
        		                        			world.save();
        		                        			/** Nachrichten System **/
                        		                 	int prozent = (pr * 100) / (Bukkit.getWorlds().size() - 3);
                        		                 	pr = pr + 1;
    		                    					// Progress uses seven steps. The messages show pr
    		                    					// values 1, 1, 2, 3, 4, 5, 6 and 7, which print 14,
    		                    					// 14, 28, 42, 57, 71, 85 and 100 percent.
    		                    					p.sendMessage(message(p, "createBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 7 )));
        		                        			
    		                    					p.sendMessage(message(p, "createBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 7 )));
    		                    					pr = pr + 1;
    		                    					p.sendMessage(message(p, "createBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 7 )));
    		                    					// The backup folder sits next to the world folder,
    		                    					// for example "farm" becomes "farm.backup".
    		                    					File backupfolder = new File(worldf.getName() + ".backup");
    		                    					pr = pr + 1;
    		                    					p.sendMessage(message(p, "createBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 7 )));
    		                    					deleteWorld(backupfolder);
    		                    					pr = pr + 1;
    		                    					p.sendMessage(message(p, "createBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 7 )));
    			                					try {
    												copyDir(worldf, new File(worldf.getName() + ".backup"));
    			                					} catch (FileNotFoundException e) {
    												throw e;
    			                					} catch (IOException e) {
    												throw e;
    			                					}
    			                					pr = pr + 1;
    		                    					p.sendMessage(message(p, "createBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 7 )));
    			                					/** Speichert den World Name in die BackupSystems config **/
    												
        		                					List<String> l = confi.getStringList("BackupSystems");
    			                					pr = pr + 1;
    		                    					p.sendMessage(message(p, "createBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 7 )));
    			                					// The registry check uses args[1] as typed, which
    			                					// names the same folder as worldf.getName() because
    			                					// worldf was built from args[1].
    			                					if(!l.contains(args[1] + ".backup")) {
        			                					l.add(args[1] + ".backup");
        			                					confi.set("BackupSystems", l);
        			                					try {
    														confi.save(bs);
        			                					} catch (IOException e) {
    														e.printStackTrace();
        			                					}
    			                					}
    			                					
    			                					pr = pr + 1;
    		                    					p.sendMessage(message(p, "createBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 7 )));
        			                				p.sendMessage(message(p, "createBackup-one-finish").replace("%worldname%", args[1]));
        		                        	}
        		                        	else {
        		                        		// Sent when the world is not loaded or has no
        		                        		// folder; a loaded world is still saved, but no
        		                        		// backup is made.
        		                        		p.sendMessage(message(p, "createBackup-one-no-world").replace("%worldname%", args[1]));
        		                        		if (world != null) {
        		                        			world.save();
        		                        		}
        		                        	}}
                						else {
                							p.sendMessage(message(p, "createBackup-one-no-main-world"));
                						}
                						}
                						else {
                							p.sendMessage(message(p, "createBackup-one-no-main-world"));
                						}
                					}else {
                						p.sendMessage(message(p, "createBackup-one-no-main-world"));
                						}
                					}
                				}
                			}
                			else {
                				p.sendMessage(message(p, "no-permissions"));
                			}
                		}
                		else if(args[0].equalsIgnoreCase("setLocation")) {
                			if(p.hasPermission("bs.setLocation")) {
                				if(args.length != 1) {
                					p.sendMessage(message(p, "help-setLocation"));
                				}
                				else {
                					// The teleport point may only be set while standing in one of
                					// the first three worlds. The || chain stops at the first
                					// match, so a player in the first world never triggers the
                					// get(1) or get(2) lookups.
                					if(p.getWorld().equals(Bukkit.getWorlds().get(0)) || p.getWorld().equals(Bukkit.getWorlds().get(1)) || p.getWorld().equals(Bukkit.getWorlds().get(2))) {
                						File lo = new File(getDataFolder(), "location");
                    					if (!lo.exists()) {
                        					try {
            									lo.createNewFile();
            								} catch (IOException e) {
            									e.printStackTrace();
            								}
                    					}
                    					YamlConfiguration co = YamlConfiguration.loadConfiguration(lo);
                    					// The location file stores the world name and coordinates
                    					// as separate YAML keys. Both loadBackup branches read it
                    					// back to move players out of a world before it is
                    					// unloaded.
                    					co.set("world", p.getWorld().getName());
                    					co.set("x", p.getLocation().getX());
                    					co.set("y", p.getLocation().getY());
                    					co.set("z", p.getLocation().getZ());
                    					co.set("pitch", p.getLocation().getPitch());
                    					// Pitch and yaw are saved as floats but read back with
                    					// getInt when teleporting, so a yaw of 93.7 is restored as
                    					// 93.
                    					co.set("yaw", p.getLocation().getYaw());
                    					try {
            								co.save(lo);
            							} catch (IOException e) {
            								e.printStackTrace();
            							}
                    					p.sendMessage(message(p, "setLocation-set"));
                					}
                					else {
                						p.sendMessage(message(p, "setLocation-only-mainworld").replace("%mainworlds%", (Bukkit.getWorlds().get(0).getName() + ", " + Bukkit.getWorlds().get(1).getName() + ", " + Bukkit.getWorlds().get(2).getName())));
                					}
                				}
                			}
                			else {
                				p.sendMessage(message(p, "no-permissions"));
                			}
                		}
                		else if(args[0].equalsIgnoreCase("loadBackup")) {
                			if(p.hasPermission("bs.loadBackup")) {
                				if (args.length != 2) {
            						// Usage text here is written inline with a colour code rather
            						// than taken from the language files.
            						p.sendMessage("§c" + "/bs loadBackup [worldname]");
            					}
                				else {
                						if(args[1].equals("all")) {
                							
                							
                							/** Messages System **/
                							CommandSender console = getServer().getConsoleSender();
        				                	
        				                	// Called for its side effect: getMultiverseCore throws
        				                	// if Multiverse-Core is absent.
        				                	new WorldManager(getMultiverseCore());
        				                	File lo = new File(getDataFolder(), "location");
        				                	// Restoring all worlds needs the saved teleport point,
        				                	// because players are moved there before their world
        				                	// is unloaded.
        				                	if (lo.exists()) {
        				                	/**löscht die Backups die in der Config stehen, aber Gelöscht wurden**/
        				                	for(String w : confi.getStringList("BackupSystems")) {
        				                		// First pass over the registry drops entries whose
        				                		// backup folder no longer exists on disk, saving
        				                		// after each removal.
        				                		if(!new File(w).exists()) {
        						                	List<String> backups = confi.getStringList("BackupSystems");
        						                	backups.remove(w);
        						                	confi.set("BackupSystems", backups);
        						                	try {
													confi.save(bs);
												} catch (IOException e) {
													e.printStackTrace();
												}
        				                		}
        				                	}
        				                	
        				                	// Reloaded so that the count and the loop below use
        				                	// the pruned list that was just saved.
        				                	confi = YamlConfiguration.loadConfiguration(bs);
        				                	/**geht alle Backups durch und spielt sie ein**/
        				                	int count = 0;
        				                	// Every progress line in this branch goes to the
        				                	// console as well as to the player.
        				                	console.sendMessage(message(p, "loadBackup-all-start").replace("%amount%", String.valueOf(confi.getStringList("BackupSystems").size())));
        									if(p != null) {
        										p.sendMessage(message(p, "loadBackup-all-start").replace("%amount%", String.valueOf(confi.getStringList("BackupSystems").size())));
        									}
        				                	for(String f : confi.getStringList("BackupSystems")) {
        				                		// Derives the world folder name; replace removes
        				                		// every ".backup" in the entry, so "a.backup"
        				                		// becomes "a".
        				                		worldName = f.replace(".backup", "");
        				                		
        				                		
        				                		// An entry whose folder vanished since pruning takes
        				                		// the else branch and is removed from the registry.
        				                		if(new File(f).exists()) {
        				                			/** Messages System **/
            		                             	World w = Bukkit.getWorld(worldName);
            		                             	count++;
            		                             	int pr = 0;
            		                             	// Nine progress steps per world: pr 1 to 9 gives 11,
            		                             	// 22, 33, 44, 55, 66, 77, 88 and 100 percent.
            		                             	pr = pr + 1;
    		                     				   	// w is null if the world is not loaded, so the name
    		                     				   	// is taken from worldName.
    		                     				   	console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
    	                     					   	if(p != null) {
    	                     							p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
    		                     				   	}
    	                     					   	/** Hier werden alle Spieler gespeichert um in der Welt, sie nachher wieder zu Telepotieren **/
    	                     					   	HashMap<Player, Location> playerloc = new HashMap<>();
    	                     					   	// w is null when the world is not loaded; then there
    	                     					   	// are no players to move and the map stays empty.
    	                     					   	if(w != null) {
    	                     					   		if (!w.getPlayers().isEmpty()) {
        	                     					   		for(Player allinworld : w.getPlayers()) {
        	                     					   			YamlConfiguration co = YamlConfiguration.loadConfiguration(lo);
        	                     					   			playerloc.put(allinworld, allinworld.getLocation());
            	                     					   		// Each player's old location is remembered and they
            	                     					   		// are sent to the stored teleport point. The
            	                     					   		// location file is reread for every player.
            	                     					   		allinworld.teleport(new Location(Bukkit.getWorld(co.getString("world")), co.getDouble("x"), co.getDouble("y"), co.getDouble("z"), co.getInt("yaw"), co.getInt("pitch")) );
            	                     					   	}
        	                     					   	}
    	                     					   	}
    	                     					   	// The restore then runs in a fixed order: Multiverse
    	                     					   	// unload, Bukkit unload with saving, saving player
    	                     					   	// data, deleting the world folder, copying the
    	                     					   	// backup in, and the Multiverse load. The world
    	                     					   	// folder is replaced only after the world has been
    	                     					   	// unloaded.
    	                     					   	pr = pr + 1;
    	                     					    console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
    	                     						if(p != null) {
    	                     							p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
    		                     				   	}
        			                				/** Entlädt die Multiverse Welt **/
    	                     						getMultiverseCore().getMVWorldManager().unloadWorld(worldName);
    	                     						
        			                				pr = pr + 1;
    	                     					    console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
    	                     						if(p != null) {
    	                     							p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
    		                     				   	}
        			                				/** Entlädt die Bukkit Welt **/
    	                     						Bukkit.unloadWorld(worldName, true);
        			                				
        			                				// Bukkit.savePlayers writes player data to disk
        			                				// while the restored world is still missing.
        			                				pr = pr + 1;
        	                     					console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        			                				/** Speichert die Spielerdaten **/
        			                				Bukkit.savePlayers();
        											if(p != null) {
        												p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        			                				}
        			                				pr = pr + 1;
        	                     					console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        											if(p != null) {
        												p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        			                				}
        											/** Löscht die Welt Daten **/
            		                				deleteWorld(new File(worldName));
            		                				// The world folder has been emptied by deleteWorld
            		                				// just before, so the copy does not append to old
            		                				// region files.
            		                				pr = pr + 1;
            		                				console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        											if(p != null) {
        												p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        			                				}
            		                				// Copy errors propagate to the outer catch and stop
            		                				// the loop, which can leave this world's folder
            		                				// partly restored and unloaded.
            		                				try {
        										/** Bringt das Backup ins Server verzeichnis **/	
        											
        			                					copyDir(new File(worldName + ".backup"), new File(worldName));		
            		                				} catch (FileNotFoundException e) {
        												throw e;
            		                				} catch (IOException e) {
        												throw e;
            		                				}
            		                				pr = pr + 1;
            		                				console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        											if(p != null) {
        												p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        			                				}
        			                				/**Lädt die Multiverse Welt wieder.**/
        			                				getMultiverseCore().getMVWorldManager().loadWorld(worldName);
        			                				// The world has been loaded again through Multiverse
        			                				// before players are moved back into it.
        			                				pr = pr + 1;
        			                				console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        											if(p != null) {
        												p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        			                				}
        			                				
        			                				List<String> backups = confi.getStringList("BackupSystems");
        			            	             	// Overall percent is finished worlds times 100
        			            	             	// divided by the registry size; for the third of
        			            	             	// four backups this gives 75.
        			            	             	int prozent = (count * 100) / (backups.size());
        			                				 
        			                				/** Teleportiert alle Spieler in seiner jeweiligen Welt auf seine Position **/
        			                				pr = pr + 1;
        			                				console.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        											if(p != null) {
        												p.sendMessage(message(p, "loadBackup-all-loading").replace("%worldname%", worldName).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        			                				}
        											// Puts every remembered player back at their old
        											// position, after lowering it onto ground if it is
        											// now over air.
        											for (Player allinworld : playerloc.keySet()) {
            				                			boolean isOnland = false;
            				                			Location loc = playerloc.get(allinworld);
                     							
            				                			// The ground search runs only when the saved block
            				                			// is air; a position inside a non-air block is used
            				                			// unchanged.
            				                			if (loc.getBlock().getType().equals(Material.AIR)) {
            				                				int i = loc.getBlockY();
            				                				// Moves down one block at a time until a non-air
            				                				// block is found and then stands the player one
            				                				// block above it. For example, a player saved at y
            				                				// 70 over ground whose top block is at 64 ends at y
            				                				// 65. If every block down to 0 is air, the loop
            				                				// stops with y set to 0. The & evaluates both sides,
            				                				// which changes nothing here because neither side
            				                				// has effects.
            				                				while (!isOnland & i != 0) {
                         									
            				                					i = i - 1;
            				                					loc.setY(i);
            				                					if(!loc.getBlock().getType().equals(Material.AIR)) {
            				                						loc.setY(i + 1);
            				                						isOnland = true;
            				                					}
            				                				}
            				                			}
            				                			allinworld.teleport(loc);
            				                		}
        											/** Nachrichten System **/
        			                				console.sendMessage(message(p, "loadBackup-all-finish").replace("%worldname%", worldName).replace("%allpercent%", String.valueOf(prozent)));
        			                				if(p != null) {
        			                					p.sendMessage(message(p, "loadBackup-all-finish").replace("%worldname%", worldName).replace("%allpercent%", String.valueOf(prozent)));
        			                				}
        				                		}
        				                		else {
        				                			// Entries whose folder is missing are removed and
        				                			// the registry is saved immediately.
        				                			List<String> backups = confi.getStringList("BackupSystems");
        				                			backups.remove(f);
        						                	confi.set("BackupSystems", backups);
        						                	try {
														confi.save(bs);
													} catch (IOException e) {
														e.printStackTrace();
													}
        				                		}
        								    }
		                				 	// Sent once after the whole list, even when every
		                				 	// entry was skipped.
		                				 	console.sendMessage(message(p, "loadBackup-all-finish-all"));
        									if(p != null) {
        										p.sendMessage(message(p, "loadBackup-all-finish-all"));
        				                	}
		                					
        				                	}
        				                	else {
        				                		// Without the teleport point nothing is changed on
        				                		// disk.
        				                		p.sendMessage(message(p, "loadBackup-all-no-teleportpoint"));
        				                	}
                						}
                						else {
                		                 	// Single restore, with nine steps when the world is
                		                 	// loaded. If it is not loaded, pr is still 0 at the
                		                 	// copy step, so only three messages appear, at 11, 22
                		                 	// and 33 percent.
                		                 	int pr = 0;
        		                        	new WorldManager(getMultiverseCore());
        		                        	// Built from the raw argument; the checks below keep
        		                        	// both it and the live folder inside the working
        		                        	// directory.
        		                        	File backupfolder = new File(args[1] + ".backup");
        		                        	
        		                        	// isInServerDirectory rejects names that resolve
        		                        	// outside the working directory or to the directory
        		                        	// itself, such as "../x" or "."; the backup folder
        		                        	// must also exist.
        		                        	if (!isInServerDirectory(backupfolder) || !isInServerDirectory(new File(args[1])) || !backupfolder.exists()) {
        		                        		p.sendMessage(message(p, "loadBackup-one-no-backup").replace("%backupname%", args[1]));
        		                        	}
        		                        	else {
        		                        		World w = Bukkit.getWorld(args[1]);
        		                            	File lo = new File(getDataFolder(), "location");
        		                            	// The teleport point must exist before anything is
        		                            	// unloaded or deleted.
        		                            	if (!lo.exists()) {
        		                            		p.sendMessage(message(p, "loadBackup-one-no-teleportpoint"));
        		                            	}
        		                            	else {
        		                            		/** Messages System **/
                		                			p.sendMessage(message(p, "loadBackup-one-start").replace("%worldname%", args[1]));
                		                			// Filled only while the world is loaded. The delayed
                		                			// task reads it after the restore to return each
                		                			// player.
                		                			HashMap<Player, Location> playerloc = new HashMap<>();
                		                			// Unload and save happen only if the world is
                		                			// loaded. The delete, the copy and the Multiverse
                		                			// load below always run.
                		                			if(w != null) {
                 			                			pr = pr + 1;
                		                				p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
                		                    			// The location file is reread for each player, and
                		                    			// each one is sent to the stored teleport point.
                		                    			for(Player allinworld : w.getPlayers()) {
                 			                				YamlConfiguration co = YamlConfiguration.loadConfiguration(lo);
                 			                				playerloc.put(allinworld, allinworld.getLocation());
                 			                				allinworld.teleport(new Location(Bukkit.getWorld(co.getString("world")), co.getDouble("x"), co.getDouble("y"), co.getDouble("z"), co.getInt("yaw"), co.getInt("pitch")) );
                 			                				/** Speichert Spieler in einer Liste
                 			                				 * Nachher werden die spieler wieder Teleportiert
                 			                				 */
                 			                			}
                 			                			pr = pr + 1;
                 			                			p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
                 			                			// Multiverse unloads the world first, then
                 			                			// Bukkit.unloadWorld with true saves and unloads it
                 			                			// if it is still loaded.
                 			                			getMultiverseCore().getMVWorldManager().unloadWorld(args[1]);
                 			                			
                 									   	pr = pr + 1;
                 			                			p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
                 			                			
                 			                			Bukkit.unloadWorld(args[1], true);
               				                			pr = pr + 1;
                 			                			p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
                 			                			
        	                            				// Writes player data to disk before the world folder
        	                            				// is replaced.
        	                            				Bukkit.savePlayers();
               				                			pr = pr + 1;
                 			                			p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
               				                			pr = pr + 1;
                 			                			p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
        	                            			
             			                				}
                 			                			// The old folder goes first, loaded or not, because
                 			                			// copyFile appends to existing files.
                 			                			deleteWorld(new File(args[1]));
                 			                			try {
                 			                				copyDir(new File(args[1] + ".backup") , new File(args[1]));		
                 		                				} catch (FileNotFoundException e) {
                 											throw e;
                 		                				} catch (IOException e) {
                 											throw e;
                 		                				}
                 			                			pr = pr + 1;
                 			                			p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
                 			                			/** Lädt die Multiverse Welt wieder **/
                 			                			getMultiverseCore().getMVWorldManager().loadWorld(args[1]);
                 			                			pr = pr + 1;
                 			                			p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
                 			                			pr = pr + 1;
                 			                			p.sendMessage(message(p, "loadBackup-one-loading").replace("%worldname%", args[1]).replace("%worldpercent%", String.valueOf( (pr * 100) / 9 )));
                 			                			
                 			                			// Players are returned 10 ticks after the reload
                 			                			// rather than immediately; the finish message is
                 			                			// sent from this task, after the teleports.
                 			                			Bukkit.getScheduler().runTaskLater(this, new Runnable() {
                 						    			    	@SuppressWarnings("deprecation")
                 													@Override
                 						    			    	public void run() {
                 						    							// Uses the same downward ground search as the "all"
                 						    							// branch, lowering an airborne position onto the
                 						    							// first non-air block below it.
                 						    							for (Player allinworld : playerloc.keySet()) {
                 						    								boolean isOnland = false;
                 						    								Location loc = playerloc.get(allinworld);
                 						    			                			
                 						    			                	if (loc.getBlock().getType().equals(Material.AIR)) {
                 						    			                		int i = loc.getBlockY();
                 						    			                		
                 						    			                		while (!isOnland & i != 0) {
                     															
                 						    			                			i = i - 1;
                 						    			                			loc.setY(i);
                 						    			                			if(!loc.getBlock().getType().equals(Material.AIR)) {
                 						    			                				loc.setY(i + 1);
                 						    			                				isOnland = true;
                 						    			                			}
                 						    			                		}
     							                			}
                 						    							allinworld.teleport(loc);
                 						    						}
                 			                			// The finish message is sent from inside the delayed
                 			                			// task, so it arrives after the players have been
                 			                			// moved back.
                 			                			p.sendMessage(message(p, "loadBackup-one-finish"));

                 						    			    	}
                 						    			    }, 10L);            					
                 			                			
                		                			}
        		                            	}
        		                        		
        		                        	}
		                					
                				}
                			}
                			else {
                				p.sendMessage(message(p, "no-permissions"));
                			}
                		}
                		else if(args[0].equalsIgnoreCase("delBackup")) {
                			if(p.hasPermission("bs.delBackup")) {
                				// Exactly two arguments are required: the subcommand and either a
                				// world name or "all".
                				if (args.length != 2) {
            						p.sendMessage(message(p, "help-delBackup"));
            					} else {
            						// "all" first prunes entries whose folder no longer exists,
            						// then deletes every folder that is still listed.
            						if(args[1].equals("all")) {
            							/**löscht die Backups die in der Config stehen, aber Gelöscht wurden**/
            							for(String w : confi.getStringList("BackupSystems")) {
            								if(!new File(w).exists()) {
            									List<String> backups = confi.getStringList("BackupSystems");
            									backups.remove(w);
            									confi.set("BackupSystems", backups);
            									try {
            										confi.save(bs);
            									} catch (IOException e) {
            										e.printStackTrace();
            									}
            								}
            							}
            							
            							/** Nachrichten System **/   							
            							confi = YamlConfiguration.loadConfiguration(bs);
               					   		// The registry is reloaded twice in a row; pr counts
               					   		// deleted backups for the percent shown.
               					   		int pr = 0;
               					   		p.sendMessage(message(p, "delBackup-all-start").replace("%amount%", String.valueOf(confi.getStringList("BackupSystems").size())));
               					   		confi = YamlConfiguration.loadConfiguration(bs);
               					   		List<String> l = confi.getStringList("BackupSystems");
               					   		// Deletes each listed folder. The percent is the deleted
               					   		// count times 100 divided by the list size; with three
               					   		// backups it shows 33, 66 and 100.
               					   		for (String w : confi.getStringList("BackupSystems")) {
               					   			deleteWorld(new File(w));
               					   			l.remove(w);
               					   			pr = pr + 1;
               					   			p.sendMessage(message(p, "delBackup-all-loading").replace("%backuppercent%", String.valueOf( (pr * 100) / confi.getStringList("BackupSystems").size() )).replace("%worldname%", w.replace(".backup", "")));
               					   		}
               					   		// The shrunken list is written back once, after the loop.
               					   		confi.set("BackupSystems", l);
               					   		try {
               					   			confi.save(bs);
               					   		} catch (IOException e) {
               					   			e.printStackTrace();
               					   		}
               					   		p.sendMessage(message(p, "delBackup-all-finish-all"));
               					   		
            						}
            						else {
            							File backupfolder = new File(args[1] + ".backup");
            							// The same containment and existence checks as loadBackup
            							// guard the folder before it is deleted.
            							if (!isInServerDirectory(backupfolder) || !backupfolder.exists()) {
            								p.sendMessage(message(p, "delBackup-one-no-backup").replace("%backupname%", args[1]));
                						}
                						else {
                							/** Nachrichten System **/
                							p.sendMessage(message(p, "delBackup-one-start").replace("%worldname%", args[1]));
                							// The folder is deleted first, then its name is
                							// removed from a freshly reloaded registry and saved.
                							deleteWorld(backupfolder);
                							confi = YamlConfiguration.loadConfiguration(bs);
                							List<String> l = confi.getStringList("BackupSystems");
                							/**Löscht den WeltName in der BackupSystems config**/
                							l.remove(args[1] + ".backup");
                							confi.set("BackupSystems", l);
                							try {
                								confi.save(bs);
                							} catch (IOException e) {
                								e.printStackTrace();
                							}
                							p.sendMessage(message(p, "delBackup-one-finish"));
                						}
            						}
            					}	
                			}
                			else {
                				p.sendMessage(message(p, "no-permissions"));
                			}
                		}
                		else if(args[0].equalsIgnoreCase("update")) {
                			if(p.hasPermission("bs.update")) {
                				if (args.length != 1) {
    								p.sendMessage(message(p, "help-update"));
    							} else {
    								// The argument is the resource id the Updater checks; any
    								// result other than NEW_VERSION is reported as already up to
    								// date.
    								Updater u = new Updater(11352);
    								if (u.getUpdateResult().equals(Updater.UpdateResult.NEW_VERSION)) {
    									// prepairURL splits the translated notice into link, link
    									// text, hover text and the text around the link. A notice
    									// without both tags yields an empty list, and the get
    									// calls below then throw into the outer catch.
    									List<String> s = prepairURL(message(p, "update-avaiable").replace("%newversion%", u.getLatestVersion()).replace("%oldversion%", pl.getDescription().getVersion()));
    									
    									
    									// The text before the link becomes the base component, the
    									// link text is underlined with the hover and click events
    									// attached, and the text after it is added as an extra of
    									// the link component.
    									TextComponent tc1 = new TextComponent(s.get(4));
    							        TextComponent tc2 = new TextComponent("§n" + s.get(1));
    							        tc2.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder( s.get(2) ).create()));
    							        tc2.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, s.get(0)));
    							        tc1.addExtra(tc2);
    							        TextComponent tc3 = new TextComponent(s.get(5));
    							        tc2.addExtra(tc3);
    							        p.spigot().sendMessage(tc1);
    								}
    								else {
    									p.sendMessage(message(p, "update-already-newest"));
    								}
    							}
                			}
                			else {
                				p.sendMessage(message(p, "no-permissions"));
                			}
                		}
                		else {
            				p.sendMessage(message(p, "help-message"));
            			}
            		}
            		else {
            			p.sendMessage(message(p, "no-permissions"));
            		}
            	}
            }
        	else {
        		// Console and command blocks are refused here; only players can run /bs.
        		sender.sendMessage("§cYou must be a player!");
        	}
    	} catch (Exception e) {
    		// The translated error text is used only when both language files exist; message(null,
    		// …) then picks English under "auto".
    		if (new File(getDataFolder(), "languages//en").exists() && new File(getDataFolder(), "languages//de").exists()) {
    			sender.sendMessage(message(null, "error-message"));
    		}
    		else {
    			sender.sendMessage("§cThere has been an error! Please restart the server or reload him!");
    		}
    		e.printStackTrace();
    	}
        // Always returns true, so Bukkit never prints the command's usage text, even after an
        // error.
        return true;
    }
    
    /**
     * Looks up the named world and unloads it through the server, passing true so its chunks are
     * saved first.
     */
    public void unloadWorld(String world) {
		  
		  if (!world.equals(null)) {
			  
			 Bukkit.getServer().unloadWorld(Bukkit.getWorld(world), true);
		  }

	}
    
    /**
     * Parses "text [url=LINK]LABEL[hover=HOVER] text" into a six-element list: url, label, hover,
     * the text with the tag replaced by the label, the text before the label, and the text after
     * it. For "A [url=U]T[hover=H] B" it returns U, T, H, "A T B", "A " and " B". When either tag
     * is missing it returns an empty list.
     */
    public static List<String> prepairURL(String msg) {
    	if(msg.contains("[url=") && msg.contains("[hover=")) {
    		int start = msg.indexOf("[url=");
    		
    		String m = msg.substring(start);
    		String[] sp = m.split("url=");
    		String[] sp2 = sp[1].split("]");
    		String url = sp2[0];
    		String[] sp3 = sp2[1].split("\\[hover=");
    		String msg2 = sp3[0];
    		String[] sp4 = sp3[1].split("]");
    		String hover = sp4[0];
    		
    		// The end of the tag is found by searching for the hover text's last character
    		// followed by "]". With hover "H" it looks for "H]" and adds 2 to reach past the
    		// bracket.
    		String lastletter = hover.substring(hover.length() - 1);
    		
    		int end = msg.indexOf(lastletter + "]") + 2;
    		
    		String full = msg.substring(start, end);
    		
    		String str = msg;
    		
            // The label is inserted where the tag starts and the whole tag is then removed,
            // leaving the label in the tag's place: "A [url=…]" becomes "A T B".
            str = new StringBuffer(str).insert(start, msg2).toString();
            
            str = str.replace(full, "");
    		
    		// split treats msg2 as a regular expression. The text after the label is filled only
    		// when the split yields exactly two parts; otherwise after stays empty.
    		String befor = str.split(msg2)[0];
    		String after = "";
    		
    		
			if(str.split(msg2).length == 2)	{
    			after = str.split(msg2)[1];
			}
    		
			
    		// Prints every parsed part to standard output on each call.
    		System.out.println(url + "\n" + msg2 + "\n" + hover + "\n" + str + "\n" + befor + "\n" + after);
			
			// Callers depend on this order: 0 url, 1 label, 2 hover, 3 full text, 4 before, 5
			// after.
			List<String> s = new ArrayList<>();
			s.add(url);
			s.add(msg2);
			s.add(hover);
			s.add(str);
			s.add(befor);
			s.add(after);
			return s;
    	}
    	return new ArrayList<>();
    }
    
    /**
     * Returns true only for a path that resolves, after following ".." and symbolic links, to
     * something strictly inside the working directory. For example, "world.backup" passes, while
     * "../other" and "" fail. A resolution error also returns false.
     */
    private static boolean isInServerDirectory(File file) {
		try {
			File base = new File("").getCanonicalFile();
			File resolved = file.getCanonicalFile();
			return !resolved.equals(base) && resolved.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}
    
    /**
     * Deletes a directory tree depth first: files are deleted directly and subfolders recurse,
     * then the folder itself is deleted. The return value is only the result of that final delete,
     * so a missing path returns false and a failure to delete a file inside shows up as a
     * non-empty, undeletable folder.
     */
    public boolean deleteWorld(File path) {
		if( path.exists() ) {
		File[] files = path.listFiles();
		for( int i = 0; i < files.length; i++) {
			if( files[i].isDirectory() ) {
				deleteWorld(files[i]);
			}
			else {	
				 files[i].delete();
		    }
		}
	  }
		return( path.delete() );
	}
	
	/**
	 * Returns the Multiverse-Core plugin instance and throws a RuntimeException when no plugin of
	 * that name is registered or it is not a MultiverseCore.
	 */
	public MultiverseCore getMultiverseCore(){
    	// Get Multiverse-Core
        Plugin plugin = getServer().getPluginManager().getPlugin("Multiverse-Core");
        
        // Multiverse not found?
        if (!(plugin instanceof MultiverseCore)) {
           throw new RuntimeException("MultiVerse not found!");
        }
        
        // Cast and return core
        return (MultiverseCore)plugin;
    }
    
    /**
     * Recursively copies source into target, creating target and any subfolders as needed. Source
     * must be an existing directory, because listFiles returns null otherwise. Files go through
     * copyFile, which appends, so callers clear the target first.
     */
    public static void copyDir( File source, File target ) throws FileNotFoundException, IOException {
        // Erzeugt Array mit Unterverzeichnissen
        File[] children = source.listFiles();
 
        // Zielverzeichnis erzeugen
        target.mkdirs();
 
        // Kopier alle Files in das neue Verzeichnis
        for( File child : children ) {
            if( child.isDirectory() ) {
                // Child paths are built from the absolute target path and the platform separator,
                // which keeps the same names and layout below target.
                copyDir( child, new File( target.getAbsolutePath() + System.getProperty( "file.separator" ) + child.getName() ) );
            } else {
            	copyFile(child, new File( target.getAbsolutePath() + System.getProperty( "file.separator" ) + child.getName() ) );
            }          
        }
    }

	public static void copyFile(File source, File target) throws FileNotFoundException, IOException {	    
	    // The second argument to FileOutputStream is true, so bytes are added after any existing
	    // content of the target rather than replacing it.
	    try (InputStream sourceStream = new FileInputStream(source); OutputStream targetStream = new FileOutputStream(target, true)) {
	    in = new BufferedInputStream(sourceStream);
	    out = new BufferedOutputStream(targetStream);
	    int i = 0;
	    // Copies one byte at a time through the buffered streams; read returns -1 at end of file.
	    while ((i = in.read()) != -1) {
	    	out.write(i);
	    }
	    in.close();
	    // Closing out flushes the buffered output. The try-with-resources block closes only the
	    // two raw streams, so without this line the last buffered bytes would not reach the file.
	    out.close();
	    }
	}
	
	/**
	 * Reloads this plugin through PluginUtil.
	 */
	private void restart(){
		PluginUtil.reload(this);
	}
	
	/**
	 * Schedules the update check on the server's main thread. Each run asks the Updater for a
	 * newer version and, if one exists, builds the same clickable notice as /bs update and stores
	 * it in update for onJoin. Exceptions thrown while scheduling are swallowed.
	 */
	public void searchUpdates() {
		try {
			// The first check runs 1200 ticks (one minute) after enable. The period is 72000 ticks
			// per hour times update.updates-search-interval, so a value of 2 repeats every 144000
			// ticks. The product is an int, so it wraps for values above 29826.
			task = Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
				@Override
				public void run() {
					getLogger().info("Checking for updates...");
				Updater u = new Updater(11352);
									if (u.getUpdateResult().equals(Updater.UpdateResult.NEW_VERSION)) {
										getLogger().info("Update found! " + u.getLatestVersion());
										
										// message(null, …) picks the configured language, or
										// English under "auto", because no player is tied to this
										// notice.
										List<String> s = prepairURL(message(null, "update-avaiable").replace("%newversion%", u.getLatestVersion()).replace("%oldversion%", pl.getDescription().getVersion()));
										
										
    									TextComponent tc1 = new TextComponent(s.get(4));
    							        TextComponent tc2 = new TextComponent("§n" + s.get(1));
    							        tc2.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder( s.get(2) ).create()));
    							        tc2.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, s.get(0)));
    							        tc1.addExtra(tc2);
    							        TextComponent tc3 = new TextComponent(s.get(5));
    							        tc2.addExtra(tc3);
    							        // Once set, update is never cleared, so a later run that
    							        // finds no new version leaves the previous notice in
    							        // place.
    							        update = tc1;
									}
									else {
										getLogger().info("No update found!");
									}

			}}, 20 * 60, 20 * 60 * 60 * this.getConfig().getInt("update.updates-search-interval"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Recursively copies a file or folder tree with a 1024-byte buffer, creating missing target
	 * folders. Unlike copyDir and copyFile, it overwrites target files instead of appending, and
	 * any IOException ends the copy without being reported.
	 */
	public void copyWorld(File source , File target){
	    try {
	                if(source.isDirectory()) {
	                        if(!target.exists())
	                        target.mkdirs();
	                        String files[] = source.list();
	                        for (String file : files) {
	                               File srcFile = new File(source, file);
	                               File destFile = new File(target, file);
	                               copyWorld(srcFile, destFile);
	                        }
	                }
	                else {
	                        InputStream in = new FileInputStream(source);
	                        // A FileOutputStream without the append flag truncates an existing
	                        // target file before writing.
	                        OutputStream out = new FileOutputStream(target);
	                        byte[] buffer = new byte[1024];
	                        int length;
	                        while ((length = in.read(buffer)) > 0){
	                               out.write(buffer, 0, length);
	                        }
	                        in.close();
	                        out.close();
	                }
	    } catch (IOException e) {
	    }
	}
}
