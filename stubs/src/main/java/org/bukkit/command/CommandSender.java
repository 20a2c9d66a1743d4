// Stand-in for Paper's API (org.bukkit.command.CommandSender).
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    Server getServer();
    boolean isOp();
    boolean hasPermission(String name);
}
