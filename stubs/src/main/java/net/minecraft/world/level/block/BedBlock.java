// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BedBlock extends AbstractBedBlock {
  public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
  public static final EnumProperty<BedPart> PART = EnumProperty.create("part", BedPart.class);
  private static final VoxelShape SHAPE = Shapes.create(new AABB(0, 0, 0, 1, 0.5625, 1));

  public BedBlock(Properties properties) {
    super(properties);
    // No OCCUPIED property, unlike the game's bed state.
    registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(PART, BedPart.FOOT));
  }

  /**
   * One box for all facings and parts, while the game's bed shape has gaps under it for legs.
   */
  @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) { return SHAPE; }

  /** The facing of the bed there, or null. */
  public static Direction getBedOrientation(BlockGetter level, BlockPos pos) {
    BlockState state = level.getBlockState(pos);
    return state.getBlock() instanceof BedBlock ? state.getValue(FACING) : null;
  }
}
