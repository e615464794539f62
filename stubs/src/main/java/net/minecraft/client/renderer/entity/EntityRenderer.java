// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/** Draws nothing; keeps the render-state steps. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
  /**
   * Only ageInTicks is extracted, so tickCount 40 and partialTick 0.5 give 40.5; shouldRender
   * returns true, skipping the game's frustum check.
   */
  protected float shadowRadius;

  protected EntityRenderer(EntityRendererProvider.Context context) {}

  public abstract S createRenderState();

  public void extractRenderState(T entity, S state, float partialTick) {
    state.ageInTicks = entity.tickCount + partialTick;
  }

  public boolean shouldRender(T entity, Frustum frustum, double x, double y, double z, float partialTick) { return true; }

  public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {}
}
