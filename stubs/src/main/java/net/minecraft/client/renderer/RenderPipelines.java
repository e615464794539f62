// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class RenderPipelines {
  public static final RenderPipeline GUI_TEXTURED = new RenderPipeline();

  private RenderPipelines() {}
}
