package com.gallerex.noclip.utils;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Utility {
    /**
     * Sends the message with its & codes turned into colour codes.
     */
    public static void sendMsg(CommandSender sender, String msg) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
    }
}
