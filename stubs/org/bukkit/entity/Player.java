// Stand-in for the Bukkit API's Player: a name, an op flag, granted permissions, a locale and a
// location; what he is sent is printed.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private final Spigot spigot = new Spigot();
	private boolean op;
	private String locale = "en_us";
	private Location location;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String permission) {
		permissions.add(permission.toLowerCase());
	}

	@Override
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission.toLowerCase());
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	@Override
	public void sendMessage(String message) {
		// Only printed to standard output with the name in front, instead of being sent to a
		// client.
		System.out.println("[" + name + "] " + message);
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public boolean teleport(Location to) {
		// Only the stored location changes and true is always returned, whereas Bukkit's teleport
		// can fail and return false.
		location = to;
		System.out.println("[" + name + " is now at " + to + "]");
		return true;
	}

	public Spigot spigot() {
		return spigot;
	}

	public class Spigot {
		/** Prints the component's text, then the address its link opens and the text it shows on hover. */
		public void sendMessage(BaseComponent component) {
			System.out.println("[" + name + "] " + component.toPlainText() + link(component));
		}

		private String link(BaseComponent component) {
			if (component.getClickEvent() != null) {
				Text hover = (Text) component.getHoverEvent().getContents().get(0);
				return " (opens " + component.getClickEvent().getValue() + ", shows " + BaseComponent.toPlainText((BaseComponent[]) hover.getValue()) + ")";
			}
			String found = "";
			if (component.getExtra() != null) {
				for (BaseComponent extra : component.getExtra()) {
					found += link(extra);
				}
			}
			return found;
		}

		public String getLocale() {
			return locale;
		}
	}
}
