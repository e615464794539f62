// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.model.geom;

/** Bakes empty model parts. */
public class EntityModelSet {
  public ModelPart bakeLayer(ModelLayerLocation location) { return new ModelPart(); }
}
