/*
 * Callback for /sban that adds the looked-up hash to the blacklist file and reports back. The
 * default-skin marker is refused. Any other hash is banned even if the target holds a bypass
 * permission, but the target is kicked only when online and not exempt. Player senders get chat
 * feedback, and a log line records each ban.
 */
package com.cydetia.SkinList.cb;

import com.cydetia.SkinList.SkinList;
import com.cydetia.SkinList.SkinListCallbackInterface;

import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SkinListBan implements SkinListCallbackInterface {
    private SkinList plugin = null;
    private CommandSender CS = null;
    public SkinListBan(SkinList instance, CommandSender CS){
        plugin = instance;
        this.CS = CS;
    }
    
    @Override
    public void onSkinListCallback(String player, String hash) {
        Player P = plugin.getServer().getPlayerExact(player);
        // "default" is what SkinListGetHash stores when the skin could not be downloaded, so it is
        // never banned; console senders get no reply in this case.
        if(hash.equals("default")){
            if(CS != null && CS instanceof Player) SkinList.sendFormatedMessage(CS, "&c[SkinList]&f can't ban default skin");
        }else{
            try {
                // A write failure is only logged; banHash has already added the hash to the
                // in-memory set, so it stays banned until the set is cleared.
                plugin.blackList.banHash(hash);
            } catch (IOException ex) {
                SkinList.sendConsoleMessage(Level.WARNING, "Could not write to file!");
            }
                SkinList.sendConsoleMessage(Level.INFO, CS.getName() + " skin banned " + player + ": " + hash);
            
                // A target with skin.bypass is not kicked, and unlike the other branches this
                // notice goes to any sender, console included.
                if (P != null && P.hasPermission("skin.bypass")){
                    SkinList.sendFormatedMessage(CS, "&c[SkinList]&e Player " + player + " has bypass all");
                    SkinList.sendFormatedMessage(CS, "&c[SkinList]&e Ban&f: " + hash);
                }else{
                    if (P != null && P.hasPermission("skin." + hash)){
                        if(CS != null && CS instanceof Player) {
                            SkinList.sendFormatedMessage(CS, "&c[SkinList]&e Player " + player + " has bypass hash");
                            SkinList.sendFormatedMessage(CS, "&c[SkinList]&e Ban&f: " + hash);
                        }
                    }else{
                        if(CS != null && CS instanceof Player) SkinList.sendFormatedMessage(CS, "&c[SkinList]&e Ban " + player + "&f: " + hash);
                        
                        // The kick text comes from strings.kick, a different key from the
                        // strings.skin_is_baned key used by the login check.
                        String msg = plugin.getConfig().getString("strings.kick");
                        if(msg == null)
                            msg = "&cYou can not use that skin!";
                        
                        if(P != null) P.kickPlayer(SkinList.formatMessage(msg));
                    }
                }
        }
    }
}
