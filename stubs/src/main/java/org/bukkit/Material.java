// Stand-in for the Bukkit API: a few block types.
package org.bukkit;

public enum Material {
    AIR, TORCH, STONE, DIRT;

    public boolean isTransparent() {
        return this == AIR || this == TORCH;
    }
}
