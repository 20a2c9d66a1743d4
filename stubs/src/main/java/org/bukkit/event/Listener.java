// Stand-in for Paper's API (org.bukkit.event.Listener).
package org.bukkit.event;

public interface Listener {}
