/*
 * Hooks into Bukkit events to check each joining player's skin against the blacklist. A login
 * starts a hash lookup, and its SkinListCheck callback fires a SkinListEvent. onSkinListEvent
 * handles that event: players with a bypass permission pass, and banned hashes are disallowed.
 */
package com.cydetia.SkinList;

import com.cydetia.SkinList.cb.SkinListCheck;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class SkinListListener implements Listener {
    /**
     * Static, so all instances use the plugin of the most recently constructed listener.
     */
    public static SkinList plugin;
    public SkinListListener(SkinList instance){
        plugin = instance;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {        
        Player player = event.getPlayer();
        plugin.getHash(player.getName(), new SkinListCheck(plugin));
    }
    
    @EventHandler
    public void onSkinListEvent(SkinListEvent event){
        Player P = event.getPlayer();
        if(P != null && P.isOnline()){
            // skin.bypass exempts a player from every hash, while skin.<hash> exempts them from
            // that one hash only.
            if(!P.hasPermission("skin.bypass") && !P.hasPermission("skin." + event.getHash())){
                if(plugin.blackList.isBanned(event.getHash())){
                    // Falls back to the built-in text when the config has no strings.skin_is_baned
                    // key.
                    String msg = plugin.getConfig().getString("strings.skin_is_baned");
                    if(msg == null)
                        msg = "&cYou can not use that skin!";
                    
                    event.disallow(SkinList.formatMessage(msg));
                }
            }
        }
    }
}
