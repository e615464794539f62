// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

/**
 * Layer locations in the default namespace for the player model and its four armour pieces.
 */
public final class ModelLayers {
  public static final ModelLayerLocation PLAYER = layer("player", "main");
  public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = new ArmorModelSet<>(
      layer("player", "helmet"), layer("player", "chestplate"), layer("player", "leggings"), layer("player", "boots"));

  private ModelLayers() {}

  private static ModelLayerLocation layer(String model, String layer) {
    return new ModelLayerLocation(Identifier.withDefaultNamespace(model), layer);
  }
}
