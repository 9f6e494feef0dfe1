/*
 * Handles the noclip command: a player sender has their noclip flag toggled in the plugin's
 * ClipStorage, with flight switched on or off outside creative, while any other sender gets a
 * refusal message.
 */
package com.gallerex.noclip;

import com.gallerex.noclip.utils.Utility;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClipCmd implements CommandExecutor {

    /**
     * Used only to reach the storage, fetched on each call, because NoClip assigns its storage
     * after this object is built.
     */
    private NoClip m;
    public ClipCmd(NoClip m) {
        this.m = m;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            toggle((Player) sender, args);
        } else {
            Utility.sendMsg(sender, "&7Players only!");
        }
        // Returning true in every case keeps Bukkit from sending the command's usage text.
        return true;
    }

    /**
     * Players without no.clip get no reply at all. Spectator is refused because the
     * timer in ClipEvent switches players into and out of spectator itself, and a toggle made
     * there would leave the stored game mode out of step.
     */
    private void toggle(Player p, String[] args) {
        if (!p.hasPermission("no.clip"))
            return;
        if (p.getGameMode() == GameMode.SPECTATOR) {
            Utility.sendMsg(p, "&cError: &7Can't turn on/off NoClip while in Spectator Mode.");
            return;
        }
        // Turning off outside creative clears flight as well; creative players keep whatever
        // flight settings they have.
        if (m.getStorage().isNoClip(p)) {
            if (p.getGameMode() != GameMode.CREATIVE) {
                p.setFlying(false);
                p.setAllowFlight(false);
                m.getStorage().removeNoClip(p);
                Utility.sendMsg(p, "&8&lNo&f&lClip&7: &cNow Offline.");
            } else {
                m.getStorage().removeNoClip(p);
                Utility.sendMsg(p, "&8&lNo&f&lClip&7: &cNow Offline.");
            }
        } else {
            if (p.getGameMode() != GameMode.CREATIVE) {
                // Flight is allowed first, as Bukkit rejects setFlying(true) while flight is not
                // allowed.
                p.setAllowFlight(true);
                p.setFlying(true);
                m.getStorage().setNoClip(p, true);
                Utility.sendMsg(p, "&8&lNo&f&lClip&7: &aOnline.");
            } else {
                m.getStorage().setNoClip(p, true);
                Utility.sendMsg(p, "&8&lNo&f&lClip&7: &aOnline.");
            }
        }
    }
}
