// Stand-in for the server API: whoever runs a command: the console or a player.
package org.bukkit.command;

public interface CommandSender {
    String getName();
    boolean hasPermission(String permission);
    void sendMessage(String message);
}
