/*
 * Login callback that fires a SkinListEvent for the player and kicks them if a listener denies it.
 * Players who are no longer online when the hash arrives are skipped.
 */
package com.cydetia.SkinList.cb;

import com.cydetia.SkinList.SkinList;
import com.cydetia.SkinList.SkinListCallbackInterface;
import com.cydetia.SkinList.SkinListEvent;

import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class SkinListCheck implements SkinListCallbackInterface {
    private SkinList plugin = null;
    public SkinListCheck(SkinList instance){
        plugin = instance;
    }
    
    @Override
    public void onSkinListCallback(String player, String hash) {
        Player P = plugin.getServer().getPlayerExact(player);
        if(P != null){
            SkinListEvent event  = new SkinListEvent(P, hash);
            // callEvent runs the listeners before it returns, so the result read next already
            // reflects SkinListListener.onSkinListEvent.
            plugin.getServer().getPluginManager().callEvent(event);

            if(event.getResult() == Event.Result.DENY){
                P.kickPlayer(event.getKickMessage());
                SkinList.sendConsoleMessage(Level.INFO ,"Kicked " + P.getName() + ": " + hash);
            }
        }
    }
}
