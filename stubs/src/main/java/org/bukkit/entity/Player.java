// Stand-in for the Bukkit API: a player, who joins in SURVIVAL at 0.5 64 0.5.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements Entity {
    private Location location;
    private GameMode mode = GameMode.SURVIVAL;
    private boolean flying, allowFlight, sneaking;

    public Player(String name, Location location) {
        super(name);
        this.location = location;
    }
    public EntityType getType() {
        return EntityType.PLAYER;
    }
    public Location getLocation() {
        return location.clone();
    }
    public void teleport(Location location) {
        this.location = location;
    }
    public GameMode getGameMode() {
        return mode;
    }
    /**
     * As the game does: CREATIVE allows flight, SPECTATOR allows it and flies, the others take both away.
     */
    public void setGameMode(GameMode mode) {
        this.mode = mode;
        allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        flying = mode == GameMode.SPECTATOR || flying && allowFlight;
    }
    public boolean isFlying() {
        return flying;
    }
    public void setFlying(boolean flying) {
        this.flying = flying;
    }
    public boolean getAllowFlight() {
        return allowFlight;
    }
    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }
    public boolean isSneaking() {
        return sneaking;
    }
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }
    /**
     * True when the block just under the feet is not transparent.
     */
    public boolean isOnGround() {
        return !location.getWorld().getBlockAt(location.clone().add(0, -0.01, 0)).getType().isTransparent();
    }
}
