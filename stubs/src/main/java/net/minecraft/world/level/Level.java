// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A world held in memory: the blocks set in it (air elsewhere, every chunk loaded) and the entities added. */
public abstract class Level implements BlockAndTintGetter, EntityGetter {
  public static final ResourceKey<Level> OVERWORLD =
      ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
  private final ResourceKey<Level> dimension;
  private final boolean clientSide;
  private final Map<BlockPos, BlockState> blocks = new HashMap<>();
  private final List<Entity> entities = new ArrayList<>();
  private final WorldBorder worldBorder = new WorldBorder();

  protected Level(ResourceKey<Level> dimension, boolean clientSide) {
    this.dimension = dimension;
    this.clientSide = clientSide;
  }

  /** The server side of the overworld. */
  protected Level() { this(OVERWORLD, false); }

  public boolean isClientSide() { return clientSide; }

  public ResourceKey<Level> dimension() { return dimension; }

  /**
   * Always gives an empty registry access, while the game's level holds its full registries.
   */
  public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

  public WorldBorder getWorldBorder() { return worldBorder; }

  /**
   * Every position counts as loaded here, while the game returns false for unloaded chunks.
   */
  public boolean hasChunkAt(BlockPos pos) { return true; }

  @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

  @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

  /**
   * Always true and sends no neighbour or client updates, while the game returns false for an
   * unchanged state or a position outside the build height.
   */
  public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
    if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
    return true;
  }

  public boolean addFreshEntity(Entity entity) { return entities.add(entity); }

  @Override public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
    List<Entity> found = new ArrayList<>();
    for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && predicate.test(e)) found.add(e);
    return found;
  }

  public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
    List<T> found = new ArrayList<>();
    for (Entity e : getEntities(null, area, type::isInstance)) found.add(type.cast(e));
    return found;
  }

  /** Block boxes and the boxes of entities the mover collides with, overlapping the area. */
  public List<VoxelShape> getCollisions(Entity mover, AABB area) {
    List<VoxelShape> shapes = new ArrayList<>();
    blocks.forEach((pos, state) -> {
      for (AABB part : state.getCollisionShape(this, pos).toAabbs()) {
        AABB box = part.move(pos.getX(), pos.getY(), pos.getZ());
        if (box.intersects(area)) shapes.add(Shapes.create(box));
      }
    });
    Predicate<Entity> collides = mover == null ? EntitySelector.CAN_BE_COLLIDED_WITH : EntitySelector.NO_SPECTATORS.and(mover::canCollideWith);
    for (Entity e : getEntities(mover, area, collides)) shapes.add(Shapes.create(e.getBoundingBox()));
    return shapes;
  }

  public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

  /**
   * The world border is not tested here, while the game's check also tests the entity against it.
   */
  public boolean noCollision(Entity entity, AABB area) { return getCollisions(entity, area).isEmpty(); }

  public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
}
