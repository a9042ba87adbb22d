/*
 * Carries a player and a skin hash through the event system; its result starts as DEFAULT and only
 * disallow changes it, to DENY, while storing the kick message, which stays null until then.
 */
package com.cydetia.SkinList;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired with a logging-in player's skin hash; a listener that disallows it has the player kicked.
 */
public class SkinListEvent extends Event {
    /**
     * Shared by all instances; Bukkit needs both the instance getHandlers and the static
     * getHandlerList to return it.
     */
    private static final HandlerList handlers = new HandlerList();
    private Player player;
    private String hash;
    private Result result = Result.DEFAULT;
    private String kickMessage = null;

    public SkinListEvent(Player player, String hash){
        this.player = player;
        this.hash = hash;
    }

    public Player getPlayer(){
        return player;
    }

    public String getHash(){
        return hash;
    }

    public Result getResult(){
        return result;
    }

    public String getKickMessage(){
        return kickMessage;
    }

    public void disallow(String message){
        result = Result.DENY;
        kickMessage = message;
    }

    @Override
    public HandlerList getHandlers(){
        return handlers;
    }

    public static HandlerList getHandlerList(){
        return handlers;
    }
}
