/*
 * Keeps each player's noclip flag in a map keyed by Player, where a missing key reads as false.
 */
package com.gallerex.noclip;

import java.util.HashMap;
import java.util.Set;

import org.bukkit.entity.Player;

public class ClipStorage {
    private NoClip m;
    public ClipStorage(NoClip m) {
        this.m = m;
    }

    public boolean isNoClip(Player p) {
        if (!noclips.containsKey(p))
            return false;
        return noclips.get(p);
    }
    public void removeNoClip(Player p) {
        noclips.remove(p);
    }
    public void setNoClip(Player p, Boolean clip) {
        noclips.put(p, clip);
    }
    /**
     * Returns the map's live key set, so removals show at once and players stored with false still
     * appear.
     */
    public Set<Player> getNoClips() {
        return noclips.keySet();
    }

    private HashMap<Player, Boolean> noclips = new HashMap<>();

}
