// Stand-in for the Bukkit API (not served here): marks a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
