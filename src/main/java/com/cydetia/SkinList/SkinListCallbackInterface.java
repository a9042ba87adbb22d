/*
 * Callback that receives a player name and that player's skin hash once a lookup completes.
 */
package com.cydetia.SkinList;

public interface SkinListCallbackInterface {
   public void onSkinListCallback(String player, String hash);
}
