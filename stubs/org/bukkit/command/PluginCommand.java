// Stand-in for the Bukkit API's PluginCommand: a command declared in a plugin.yml, run by its plug-in.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
	private final JavaPlugin owner;
	private TabCompleter completer;

	public PluginCommand(String name, JavaPlugin owner) {
		super(name);
		this.owner = owner;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		// Bukkit also checks permission and prints usage.
		return owner.onCommand(sender, this, label, args);
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	public TabCompleter getTabCompleter() {
		return completer;
	}
}
