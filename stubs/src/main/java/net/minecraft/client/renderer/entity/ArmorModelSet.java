// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity;

import java.util.function.Function;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Holds one value per armour slot; bake passes each slot's layer through bakeLayer and then
 * through factory.
 */
public record ArmorModelSet<T>(T head, T chest, T legs, T feet) {
  public static <T> ArmorModelSet<T> bake(ArmorModelSet<ModelLayerLocation> layers, EntityModelSet models,
      Function<ModelPart, T> factory) {
    return new ArmorModelSet<>(factory.apply(models.bakeLayer(layers.head)), factory.apply(models.bakeLayer(layers.chest)),
        factory.apply(models.bakeLayer(layers.legs)), factory.apply(models.bakeLayer(layers.feet)));
  }
}
