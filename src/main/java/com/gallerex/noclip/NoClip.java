/*
 * Plugin entry point that wires the noclip command and the listener to one shared ClipStorage.
 */
package com.gallerex.noclip;

import org.bukkit.plugin.java.JavaPlugin;

public class NoClip extends JavaPlugin {

    private ClipStorage storage;
    @Override
    public void onEnable() {
        getCommand("noclip").setExecutor(new ClipCmd(this));
        getServer().getPluginManager().registerEvents(new ClipEvent(this), this);
        // Storage is created after both are built, which works because they read it through
        // getStorage only later, the listener's timer first after 4 ticks.
        storage = new ClipStorage(this);
    }
    public ClipStorage getStorage() {
        return storage;
    }
}
