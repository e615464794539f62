// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with property values; setValue gives a new state. */
public final class BlockState {
  private final Block block;
  private final Map<Property<?>, Comparable<?>> values;

  public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
    this.block = block;
    this.values = values;
  }

  public Block getBlock() { return block; }

  public boolean is(Block other) { return block == other; }

  /** Tags are not modelled. */
  public boolean is(TagKey<Block> tag) { return false; }

  public boolean isAir() { return block.properties.air; }

  /**
   * A property the state does not have gives null here, while the game throws.
   */
  @SuppressWarnings("unchecked")
  public <T extends Comparable<T>> T getValue(Property<T> property) { return (T) values.get(property); }

  /**
   * A property the block lacks is added here, while the game throws; each call also builds a new
   * object, not the game's shared state instance.
   */
  public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
    Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
    changed.put(property, value);
    return new BlockState(block, changed);
  }

  public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this, level, pos); }

  /** Only a full cube has sturdy faces. */
  public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
    return getCollisionShape(level, pos).toAabbs().equals(BlockBehaviour.CUBE.toAabbs());
  }

  public boolean isSolidRender() { return block.properties.occludes && block.properties.collision; }

  public FluidState getFluidState() { return block.properties.liquid ? FluidState.WATER : FluidState.EMPTY; }

  public MapColor getMapColor(BlockGetter level, BlockPos pos) { return MapColor.NONE; }
}
