/*
 * Bukkit plugin entry point that looks up players' skin hashes, caches them, and acts on them for
 * logins and for the /skin and /sban commands. Every lookup goes through getHash. getHash either
 * replays a cached hash less than a minute old or starts a SkinListGetHash download, and both
 * paths end on the main thread in a callback object. onFinishHash records each fresh result in the
 * PlayerSkinCache YAML, which a repeating task and onDisable write to disk. The shared blacklist
 * is created in onLoad, filled from its file in onEnable and emptied in onDisable.
 */
package com.cydetia.SkinList;

import com.cydetia.SkinList.cb.SkinListBan;
import com.cydetia.SkinList.cb.SkinListReport;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SkinList extends JavaPlugin {

    /**
     * Name of the blacklist file inside the plugin data folder; onLoad creates it empty if it is
     * absent.
     */
    static String BFfileName = "blacklist.hash";
    private SkinListListener SLL;
    
    /**
     * Holds players.<name>.hash and players.<name>.date (epoch milliseconds) for every looked-up
     * name; it stays null until onEnable loads it, so getHash cannot run before then.
     */
    protected FileConfiguration PlayerSkinCache = null;
    private String PlayerSkinCacheFileName = "PlayerSkinCache.yml";
    private File PlayerSkinCacheFile;

    public SkinListBlackList blackList;
    
    @Override
    public void onLoad(){
        // Only the path is stored here; entries are read later in onEnable, after the file has
        // been created below.
        blackList = new SkinListBlackList(getDataFolder() + "/" + BFfileName);
        
        getConfig().options().copyDefaults(true);
        saveConfig();

        try{
            // The folder has to exist first, because createNewFile throws IOException when the
            // parent directory is missing.
            getDataFolder().mkdir();
            File f = new File(getDataFolder() + "/" + BFfileName);
            if(!f.exists())
                f.createNewFile();
        }catch (IOException ex) {
            sendConsoleMessage(Level.WARNING, "Skin List could not create file!");
        }
    }
    
    @Override
    public void onEnable() {
        PlayerSkinCacheFile = new File(getDataFolder(), PlayerSkinCacheFileName);
        PlayerSkinCache = YamlConfiguration.loadConfiguration(PlayerSkinCacheFile);
        
        SLL = new SkinListListener(this);
        
        System.out.println(getDescription().getName() + " v" + getDescription().getVersion() + " is enabled!");
        
        try {
            blackList.loadFile();
        } catch (Exception ex) {
            sendConsoleMessage(Level.WARNING, "[SkinList] Could not open file!");
        }
        
        // Saves the skin cache every 6000 ticks (five minutes at 20 ticks per second), first after
        // 20 ticks. It runs on the main thread, like onFinishHash, so the two never run at the
        // same time.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                try {
                    PlayerSkinCache.save(PlayerSkinCacheFile);
                } catch (IOException ex) {
                    Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, "Could not save config to " + PlayerSkinCacheFileName, ex);
                }
            }
        },20L,6000L);
        
    }

    @Override
    public void onDisable() {
        getServer().getScheduler().cancelTasks(this);
        // Empties the in-memory set so that a later onEnable starts from the file contents alone.
        blackList.clear();
        System.out.println(getDescription().getName() + " disabled.");
        try {
            PlayerSkinCache.save(PlayerSkinCacheFile);
        } catch (IOException ex) {
        Logger.getLogger(JavaPlugin.class.getName()).log(Level.SEVERE, "[SkinList] Could not save config to " + PlayerSkinCacheFileName, ex);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel,String[] args) {
        // Console senders skip this check, while players need skin.admin for both commands.
        if((sender instanceof Player) && (!sender.hasPermission("skin.admin"))){
            sender.sendMessage(SkinList.formatMessage("&cYou do not have permission to do that"));

            return true;
        }

        if (cmd.getName().equalsIgnoreCase("skin")){// skin [name]
            // With no argument, only a player can look up their own skin; from the console this
            // falls through to return false, and Bukkit then shows the usage text.
            if (args.length == 0 && sender instanceof Player) {
                getHash(sender.getName(), new SkinListReport(this, sender));
                return true;
            }else if (args.length == 1){
                getHash(args[0], new SkinListReport(this, sender));
                return true;
            }
        }else if (cmd.getName().equalsIgnoreCase("sban")) {// sban <name>
            if (args.length != 1){
                return false;
            }
            
            getHash(args[0], new SkinListBan(this, sender));
            
            return true;
        }

        return false;
    }
    
    public void getHash(String player, SkinListCallbackInterface CB){
        // cached hashes younger than a minute are reused instead of downloading the skin again
        if (PlayerSkinCache.contains("players." + player + ".date") &&  new Date().getTime() - PlayerSkinCache.getLong("players." + player + ".date") < 60000){
            // The reply is delayed one tick so the callback runs later on the main thread, just as
            // it does after a fresh download.
            if(CB != null)
                getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
                    @Override
                    public void run() {
                        CB.onSkinListCallback(player, PlayerSkinCache.getString("players." + player + ".hash"));
                    }
                }, 1);
        }else{
            new SkinListGetHash(this, player, CB).run();
        }
    }
    
    public void onFinishHash(SkinListGetHash SLGH, SkinListCallbackInterface CB){
        // Called on the main thread once a download finishes. The stored date restarts the
        // one-minute reuse window, and a failed download's result ("default" or empty) is cached
        // the same way.
        PlayerSkinCache.set("players." + SLGH.getName() + ".hash", SLGH.getResult());
        PlayerSkinCache.set("players." + SLGH.getName() + ".date", new Date().getTime());
        if(CB != null)
            CB.onSkinListCallback(SLGH.getName(), SLGH.getResult());
    }

    /**
     * Replaces every & with character 167, e.g. "&cNo" becomes that character followed by "cNo",
     * so message texts can write & in its place; & has no special meaning as a regex.
     */
    public static String formatMessage(String message) {
        String funnyChar = new Character((char) 167).toString();
        message = message.replaceAll("&", funnyChar);
        return message;
    }
    
    public static void sendFormatedMessage(CommandSender CS, String message){
        CS.sendMessage(formatMessage(message));
    }
    
    public static void sendConsoleMessage(Level L, String message){
        Logger.getLogger("Minecraft").log(L, "[SkinList] " + message);
    }
}
