/*
 * Computes an MD5 hex digest of a player's skin image downloaded over HTTP. run downloads and
 * hashes on an async scheduler thread. It then schedules a main-thread task that hands this object
 * and its callback to SkinList.onFinishHash. The result is empty until the download finishes,
 * becomes "default" on an I/O failure, and stays empty after any other exception.
 */
package com.cydetia.SkinList;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SkinListGetHash{
    /**
     * Static, so every instance uses the plugin passed to the most recently constructed one.
     */
    private static SkinList plugin;
    
    private String name;

    private String result="";
    
    /**
     * Kept so the inner Runnables can pass this object to onFinishHash; it is cleared after that
     * hand-off.
     */
    private SkinListGetHash self = this;
    
    SkinListCallbackInterface CB = null;
    
    public SkinListGetHash(SkinList instance, String PlayerName){
        plugin = instance;
        name = PlayerName;
    }
    
    public SkinListGetHash(SkinList instance, String PlayerName, SkinListCallbackInterface CB){
        plugin = instance;
        name = PlayerName;
        this.CB = CB;
    }
    
    public String getName(){
        return name;
    }
    
    public String getResult(){
        return result;
    }
    
    /**
     * Also stays false after a non-I/O failure, because result then keeps its initial empty
     * string.
     */
    public boolean isResultReady(){
        return !getResult().equals("");
    }
    
    public void run(){
        // download and hash asynchronously, then report back on the main thread
        plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() { 
                try {
                    URL url = new URL("http://www.minecraft.net/skin/" + name + ".png");
                    URLConnection uc = url.openConnection();
                    uc.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");

                    try (InputStream is = uc.getInputStream()) {
                        MessageDigest md = MessageDigest.getInstance("MD5");

                        result = getDigest(is, md);
                    }
                } catch (IOException ex) {
                    result = "default";
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Scheduled whether or not hashing succeeded, so the callback still fires after a
                // failure.
                plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        plugin.onFinishHash(self, CB);
                        self = null;
                    }
                });
            }
            
            public String getDigest(InputStream is, MessageDigest md) throws NoSuchAlgorithmException, IOException {
                md.reset();
                byte[] bytes = new byte[2048];
                int numBytes;

                while ((numBytes = is.read(bytes)) != -1) {
                    md.update(bytes, 0, numBytes);
                }

                // Signum 1 keeps the value non-negative. toString(16) drops leading zeros, so a
                // digest whose first byte is 0x0a gives a 31-character string, and blacklist
                // entries must be in this same form.
                return new BigInteger(1, md.digest()).toString(16);
            }
        });
    }
}
