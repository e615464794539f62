// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.monster.Vex;

public class VexRenderer extends EntityRenderer<Vex, EntityRenderState> {
  public VexRenderer(EntityRendererProvider.Context context) { super(context); }

  @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
