// Stand-in for Paper's API (org.bukkit.Location): a world, a position and a facing.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setY(double y) { this.y = y; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public Chunk getChunk() { return world.getChunkAt(this); }
    public Vector toVector() { return new Vector(x, y, z); }

    /** The unit vector the yaw and pitch point along (yaw 0 faces +z, yaw 90 faces -x). */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new Vector(-horizontal * Math.sin(yawRad), -Math.sin(pitchRad), horizontal * Math.cos(yawRad));
    }

    /** Sets yaw and pitch so that getDirection points along the vector. */
    public Location setDirection(Vector vector) {
        double vx = vector.getX(), vz = vector.getZ();
        if (vx == 0 && vz == 0) {
            pitch = vector.getY() > 0 ? -90 : 90;
            return this;
        }
        yaw = (float) ((Math.toDegrees(Math.atan2(-vx, vz)) + 360) % 360);
        pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }

    public Location add(Vector vector) {
        x += vector.getX(); y += vector.getY(); z += vector.getZ();
        return this;
    }

    public double distanceSquared(Location other) {
        if (other == null || !Objects.equals(world, other.world)) throw new IllegalArgumentException("Cannot measure distance between different worlds");
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public boolean equals(Object other) {
        // Doubles and floats are compared with ==, so 0.0 equals -0.0 and NaN never matches;
        // Bukkit compares their bit patterns.
        return other instanceof Location l && Objects.equals(world, l.world) && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    /**
     * Gives only the world name and coordinates, whereas Bukkit's text names each field and adds
     * pitch and yaw.
     */
    @Override
    public String toString() { return (world == null ? "null" : world.getName()) + " " + x + " " + y + " " + z; }
}
