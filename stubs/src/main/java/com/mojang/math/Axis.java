// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
  Axis XP = degrees -> new Quaternionf().rotationX((float) Math.toRadians(degrees));
  Axis YP = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));

  Quaternionf rotationDegrees(float degrees);
}
