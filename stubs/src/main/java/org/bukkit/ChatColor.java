// Stand-in for the Bukkit API: colour codes in chat.
package org.bukkit;

public class ChatColor {
    /**
     * Turns each alternate code character followed by a colour or format code into the section sign.
     */
    public static String translateAlternateColorCodes(char alt, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(alt)) + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
    }
}
