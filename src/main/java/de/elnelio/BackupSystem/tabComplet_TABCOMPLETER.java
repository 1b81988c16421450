/*
 * Supplies tab completions for the "bs" command, reading the BackupSystems YAML file from the
 * plugin data folder fresh on every call. Senders without bs.main get null, which hands completion
 * back to the server default. The second argument of createBackup is completed with world names
 * plus "all". The second argument of loadBackup and delBackup is completed with stored backup
 * entries plus "all", after pruning entries whose files are gone. For the first argument, only
 * subcommands the sender is permitted to use are offered, matched by case-insensitive prefix and
 * sorted.
 */
package de.elnelio.BackupSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class tabComplet_TABCOMPLETER  implements TabCompleter {
    /**
     * Used only to locate the data folder that holds the BackupSystems file.
     */
    Plugin pl;

    public tabComplet_TABCOMPLETER(Plugin plugin) {
        pl = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // The file name has no extension; since it is reloaded on each keystroke, changes saved
        // elsewhere show up immediately.
        File bs = new File(pl.getDataFolder(), "BackupSystems");
        YamlConfiguration confi = YamlConfiguration.loadConfiguration(bs);

        if(!sender.hasPermission("bs.main")) return null;
        ArrayList<String> subcommands = new ArrayList<>();
        ArrayList<String> worlds = new ArrayList<>();
        // skip the first three loaded worlds, offer all others
        for (World w : Bukkit.getWorlds ()) {
            // With fewer than three loaded worlds, all of them are main worlds.
            if(Bukkit.getWorlds().indexOf(w) > 2){
                worlds.add(w.getName());
            }
        }
        // Appended after the loop so "all" is offered even when no extra worlds are loaded.
        worlds.add("all");
        ArrayList<String> finall = new ArrayList<>();
        subcommands.add("createBackup");
        subcommands.add("loadBackup");
        subcommands.add("delBackup");
        subcommands.add("setLocation");
        subcommands.add("update");
        // Keyed by subcommand name; the first-argument branch looks up each suggestion here.
        HashMap<String, String> perms = new HashMap<>();
        perms.put("createBackup","bs.createBackup");
        perms.put("loadBackup","bs.loadBackup");
        perms.put("delBackup","bs.delBackup");
        perms.put("setLocation","bs.setLocation");
        // "language" has a permission but is not in subcommands, so it is never suggested.
        perms.put("language","bs.language");
        perms.put("update","bs.update");
        if(cmd.getName().equalsIgnoreCase("bs")) {
            // Only a second argument is completed here; typing "/bs createBackup" with no trailing
            // space gives args of length 1, so null is returned rather than the subcommand list.
            if(args[0].equalsIgnoreCase("createBackup")){
                if (args.length == 2) {
                    for (String d : worlds) {
                        // Example: with a fourth world "Lobby", typing "lo" matches because both
                        // sides are lowercased.
                        if (d.toLowerCase().startsWith(args[1].toLowerCase())) {
                            finall.add(d);
                        }
                    }
                    Collections.sort(finall);
                    return finall;
                } else{
                    return null;
                }
            }
            if(args[0].equalsIgnoreCase("loadBackup")){
                if (args.length == 2) {
                    // drop entries whose backup file no longer exists
                    for(String w : confi.getStringList("BackupSystems")){
                        if(!new File(w).exists()){
                            List<String> backups = confi.getStringList("BackupSystems");
                            backups.remove(w);
                            confi.set("BackupSystems",backups);
                            try {
                                confi.save(bs);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reloaded from disk so the suggestions reflect the pruned list that was just
                    // saved.
                    confi = YamlConfiguration.loadConfiguration(bs);
                    List<String> backups = confi.getStringList("BackupSystems");
                    backups.add("all");
                    for (String d : backups) {
                        // Example: entry "Lobby.backup" with typed "lo" yields the suggestion
                        // "Lobby"; every ".backup" occurrence is stripped, not only a trailing
                        // one.
                        if (d.replace(".backup","").toLowerCase().startsWith(args[1].toLowerCase())) {
                            finall.add(d.replace(".backup",""));
                        }
                    }
                    Collections.sort(finall);
                    return finall;
                }else {
                    return null;
                }
            } else if(args[0].equalsIgnoreCase("delBackup")){
                if (args.length == 2) {
                    // drop entries whose backup file no longer exists
                    for(String w : confi.getStringList("BackupSystems")){
                        if(!new File(w).exists()){
                            List<String> backups = confi.getStringList("BackupSystems");
                            backups.remove(w);
                            confi.set("BackupSystems",backups);
                            try {
                                confi.save(bs);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    confi = YamlConfiguration.loadConfiguration(bs);
                    List<String> backups = confi.getStringList("BackupSystems");
                    backups.add("all");
                    for (String d : backups) {
                        if (d.replace(".backup","").toLowerCase().startsWith(args[1].toLowerCase())) {
                            finall.add(d.replace(".backup",""));
                        }
                    }
                    Collections.sort(finall);
                    return finall;
                }else {
                    return null;
                }
            }
            // Reached only when args[0] is none of the three subcommands above; for example, "c"
            // yields createBackup if the sender has bs.createBackup.
            if (args.length == 1) {
                for (String d : subcommands) {
                    if (d.toLowerCase().startsWith(args[0].toLowerCase())) {
                        // Subcommands are only suggested when the sender holds the matching
                        // permission from perms; each entry in subcommands must have a key there.
                        if (sender.hasPermission(perms.get(d))) finall.add(d);
                    }
                }
                Collections.sort(finall);
                return finall;
            }
        }
        // Other command names and deeper arguments fall through to null, leaving completion to the
        // server default.
        return null;
    }
}
