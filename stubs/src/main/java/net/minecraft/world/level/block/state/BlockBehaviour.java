// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
  static final VoxelShape CUBE = Shapes.create(new AABB(0, 0, 0, 1, 1, 1));
  protected final Properties properties;

  protected BlockBehaviour(Properties properties) { this.properties = properties; }

  public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}

  /** The unit cube, or nothing for a block without collision; in block coordinates. */
  protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
    return properties.collision ? CUBE : Shapes.empty();
  }

  public static class Properties {
    boolean collision = true, occludes = true, air, liquid;

    public static Properties of() { return new Properties(); }

    public static Properties ofFullCopy(BlockBehaviour block) {
      Properties copy = new Properties();
      copy.collision = block.properties.collision;
      copy.occludes = block.properties.occludes;
      copy.air = block.properties.air;
      copy.liquid = block.properties.liquid;
      return copy;
    }

    /**
     * The id is ignored here, while the game's properties keep it and building a block without one
     * fails.
     */
    public Properties setId(ResourceKey<Block> id) { return this; }

    /**
     * Both values are dropped, so hardness and blast resistance are not modelled.
     */
    public Properties strength(float destroyTime, float explosionResistance) { return this; }

    public Properties lightLevel(ToIntFunction<BlockState> emission) { return this; }

    public Properties noCollision() {
      collision = false;
      return noOcclusion();
    }

    public Properties noOcclusion() {
      occludes = false;
      return this;
    }

    public Properties air() {
      air = true;
      return noCollision();
    }

    public Properties liquid() {
      liquid = true;
      return noCollision();
    }
  }
}
