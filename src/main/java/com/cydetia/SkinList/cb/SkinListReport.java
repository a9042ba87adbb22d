/*
 * Callback for /skin that shows the looked-up hash to whoever asked for it.
 */
package com.cydetia.SkinList.cb;

import com.cydetia.SkinList.SkinList;
import com.cydetia.SkinList.SkinListCallbackInterface;

import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class SkinListReport implements SkinListCallbackInterface {
    private SkinList plugin = null;
    private CommandSender CS = null;
    public SkinListReport(SkinList instance, CommandSender CS){
        plugin = instance;
        this.CS = CS;
    }
    
    @Override
    public void onSkinListCallback(String player, String hash) {
        // Players get a colored chat line and the console gets a log entry; any other sender type,
        // such as a command block, gets nothing.
        if(CS != null && CS instanceof Player) SkinList.sendFormatedMessage(CS, "&c[SkinList]&e " + player + "&f: " + hash);
        else if(CS instanceof ConsoleCommandSender) SkinList.sendConsoleMessage(Level.INFO, player + ": " + hash);
    }
}
