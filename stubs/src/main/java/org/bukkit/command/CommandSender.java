// Stand-in for the Bukkit API: whoever sends commands. Messages are printed and kept.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
    public final List<String> messages = new ArrayList<>();
    public boolean op;
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public boolean hasPermission(String permission) {
        return op;
    }
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }
}
