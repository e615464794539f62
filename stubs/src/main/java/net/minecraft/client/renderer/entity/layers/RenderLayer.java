// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class RenderLayer<S extends EntityRenderState, M> {
  protected RenderLayer(RenderLayerParent<S, M> parent) {}
}
