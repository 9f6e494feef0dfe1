// Stand-in for the Bukkit API: the main class of a plug-in, created and enabled by the server.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    public Server server;

    public void onEnable() {
    }
    public PluginCommand getCommand(String name) {
        return server.commands.get(name);
    }
    public Server getServer() {
        return server;
    }
}
