// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/**
 * Records shadowRadius and appends layers in order; unlike the game, the model argument is dropped
 * and nothing is drawn.
 */
public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
    extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
  private final List<RenderLayer<S, M>> layers = new ArrayList<>();

  protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
    super(context);
    this.shadowRadius = shadowRadius;
  }

  protected final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

  public abstract Identifier getTextureLocation(S state);
}
