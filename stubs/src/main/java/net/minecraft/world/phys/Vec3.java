// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

public final class Vec3 implements Position {
  public static final Vec3 ZERO = new Vec3(0, 0, 0);
  public final double x, y, z;

  public Vec3(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double x() { return x; }

  public double y() { return y; }

  public double z() { return z; }

  public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }

  public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

  public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }

  public double distanceToSqr(double px, double py, double pz) {
    double dx = x - px, dy = y - py, dz = z - pz;
    return dx * dx + dy * dy + dz * dz;
  }

  /** Rotation about the x axis by radians. */
  public Vec3 xRot(float angle) {
    double c = Math.cos(angle), s = Math.sin(angle);
    return new Vec3(x, y * c + z * s, z * c - y * s);
  }

  /** Rotation about the y axis by radians. */
  public Vec3 yRot(float angle) {
    double c = Math.cos(angle), s = Math.sin(angle);
    return new Vec3(x * c + z * s, y, z * c - x * s);
  }

  /**
   * Compares with ==, so this stub never matches NaN components and treats 0.0 and -0.0 as equal,
   * unlike the game's Vec3, which uses Double.compare.
   */
  @Override public boolean equals(Object o) { return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z; }

  @Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }

  @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
