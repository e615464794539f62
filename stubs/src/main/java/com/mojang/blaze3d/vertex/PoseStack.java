// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.blaze3d.vertex;

import org.joml.Quaternionf;

/**
 * No-ops; the engine transforms matrices.
 */
public final class PoseStack {
  public void pushPose() {
  }

  public void popPose() {
  }

  public void translate(double x, double y, double z) {
  }

  public void scale(float x, float y, float z) {
  }

  public void rotate(Quaternionf rotation) {
  }
}
