// Stand-in for the Bukkit API: a position and yaw in a world.
package org.bukkit;

public class Location {
    private final World world;
    private double x, y, z;
    private final float yaw;

    public Location(World world, double x, double y, double z, float yaw) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }
    public World getWorld() {
        return world;
    }
    public double getX() {
        return x;
    }
    public double getY() {
        return y;
    }
    public double getZ() {
        return z;
    }
    public float getYaw() {
        return yaw;
    }
    public Location clone() {
        return new Location(world, x, y, z, yaw);
    }
    /**
     * Moves this location and returns it.
     */
    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }
}
