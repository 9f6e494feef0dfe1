/*
 * Holds when a player was switched to spectator, in epoch milliseconds, and the game mode to give
 * back.
 */
package com.gallerex.noclip;

import org.bukkit.GameMode;

public class PlayerData {
    private long lasttime;
    private GameMode gamemode;
    public PlayerData(long time, GameMode mode) {
        lasttime = time;
        gamemode = mode;
    }
    public long getLasttime() {
        return lasttime;
    }
    public GameMode getGamemode() {
        return gamemode;
    }
}
