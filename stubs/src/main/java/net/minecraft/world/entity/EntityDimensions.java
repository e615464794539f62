// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height) {
  public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height); }

  /** Box of this size standing on the point, centred on it horizontally. */
  public AABB makeBoundingBox(Vec3 pos) {
    double w = width / 2.0;
    return new AABB(pos.x - w, pos.y, pos.z - w, pos.x + w, pos.y + height, pos.z + w);
  }
}
