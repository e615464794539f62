// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

public class BlockModelRenderState {
  public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outline) {}
}
