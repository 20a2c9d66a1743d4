// Stand-in for Paper's API (org.bukkit.util.Vector): a mutable 3D vector.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setY(double y) { this.y = y; return this; }
    public double lengthSquared() { return x * x + y * y + z * z; }

    public Vector subtract(Vector other) { x -= other.x; y -= other.y; z -= other.z; return this; }

    public Vector multiply(int factor) { x *= factor; y *= factor; z *= factor; return this; }

    public Vector normalize() {
        double length = Math.sqrt(lengthSquared());
        x /= length; y /= length; z /= length;
        return this;
    }
}
