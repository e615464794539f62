// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.world.entity.Entity;

/**
 * Renderer factory whose Context bakes every layer through one model set and builds new equipment
 * and block helpers on each call.
 */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
  EntityRenderer<T, ?> create(Context context);

  class Context {
    private final EntityModelSet models = new EntityModelSet();

    public ModelPart bakeLayer(ModelLayerLocation layer) { return models.bakeLayer(layer); }

    public EntityModelSet getModelSet() { return models; }

    public EquipmentLayerRenderer getEquipmentRenderer() { return new EquipmentLayerRenderer(); }

    public BlockModelResolver getBlockModelResolver() { return new BlockModelResolver(); }
  }
}
