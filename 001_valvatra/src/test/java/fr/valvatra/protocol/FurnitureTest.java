/*
 * Checks the furniture collision and rest helpers against interaction entities whose custom name
 * carries a marker after FurnitureCollision.PREFIX. A marker is either a v2 model path with a
 * rotation, giving a fixed shape turned by quarter turns, or three comma-separated sizes.
 * FurnitureCollision turns the marker into boxes and collision lists. FurnitureRest finds a bed
 * model in a block cell, presents it as a virtual bed head, and picks a side for the sleeper to
 * leave by.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FurnitureTest {
  private final ClientLevel level = new ClientLevel();

  /**
   * Adds a 1x1 interaction entity at the given position. The marker goes into the name's insertion
   * style, and a null marker leaves the entity unnamed.
   */
  private Interaction furniture(String marker, double x, double y, double z) {
    Interaction entity = new Interaction(new EntityType<>("interaction", EntityDimensions.scalable(1, 1)), level);
    entity.setPos(x, y, z);
    if (marker != null)
      entity.setCustomName(Component.literal("Meuble").withStyle(s -> s.withInsertion(FurnitureCollision.PREFIX + marker)));
    level.addFreshEntity(entity);
    return entity;
  }

  @Test
  void modelGeometryTurnsByQuarters() {
    Interaction armoire = furniture("v2/armoire/1", 10, 64, 10);
    // Rotation 1 gives 0.6 wide, 2 high and 1 deep.
    assertArrayEquals(new double[] {0.6, 2, 1}, FurnitureCollision.size(armoire), 1e-9);
    assertTrue(FurnitureCollision.solid(armoire));
    // The box ignores the AABB passed in and is centred on the entity's position: x 10 ± 0.3, z 10
    // ± 0.5, rising 2 from y 64.
    assertEquals(new AABB(9.7, 64, 9.5, 10.3, 66, 10.5), FurnitureCollision.box(new AABB(0, 0, 0, 1, 1, 1), armoire));
    // Rotations wrap by quarter turns: 5 acts as 1, and -4 acts as 0, which swaps the extents to x
    // 1 and z 0.6.
    assertEquals(List.of(new AABB(-0.3, 0, -0.5, 0.3, 2, 0.5)), FurnitureCollision.placementParts("armoire", 5, Vec3.ZERO));
    assertEquals(List.of(new AABB(-0.5, 0, -0.3, 0.5, 2, 0.3)), FurnitureCollision.placementParts("armoire", -4, Vec3.ZERO));
    // A dining chair yields two parts, a seat and a back.
    assertEquals(2, FurnitureCollision.parts(furniture("v2/dining_chair/0", 0, 0, 0)).size());
    // A model name it does not know is refused when placing.
    assertThrows(IllegalArgumentException.class, () -> FurnitureCollision.placementParts("throne", 0, Vec3.ZERO));
    // A discarded entity no longer counts as solid.
    armoire.discard();
    assertFalse(FurnitureCollision.solid(armoire));
  }

  @Test
  void sizeMarkersAndNonFurniture() {
    Interaction crate = furniture("1,2,1", 4.5, 70, 4.5);
    assertArrayEquals(new double[] {1, 2, 1}, FurnitureCollision.size(crate));
    // Sizes 1,2,1 centred on x and z 4.5 give 4 to 5, rising from the entity's y 70 to 72.
    assertEquals(new AABB(4, 70, 4, 5, 72, 5), FurnitureCollision.box(new AABB(3.5, 70, 3.5, 5.5, 71, 5.5), crate));
    // These markers give no size: a zero width, a 9, two numbers, letters, an unknown model, or no
    // name at all.
    for (String marker : new String[] {"0,2,1", "9,1,1", "1,1", "a,b,c", "v2/throne/0", null})
      assertNull(FurnitureCollision.size(furniture(marker, 0, 0, 0)), String.valueOf(marker));
    Interaction plain = furniture(null, 0, 0, 0);
    AABB original = plain.getBoundingBox();
    // Non-furniture keeps the very box passed in, and its only part is that box.
    assertSame(original, FurnitureCollision.box(original, plain));
    assertEquals(List.of(original), FurnitureCollision.parts(plain));
  }

  @Test
  void collisionsKeepOnlyTouchedParts() {
    // A plain Entity subclass with the chair marker that accepts collisions, with empty stubs for
    // the abstract data methods.
    Entity wall = new Entity(new EntityType<>("mur", EntityDimensions.scalable(1, 1)), level) {
      { setCustomName(Component.literal("Mur").withStyle(s -> s.withInsertion(FurnitureCollision.PREFIX + "v2/dining_chair/0"))); }
      @Override public boolean canBeCollidedWith(Entity other) { return true; }
      @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
      @Override protected void readAdditionalSaveData(ValueInput input) {}
      @Override protected void addAdditionalSaveData(ValueOutput output) {}
    };
    level.addFreshEntity(wall);
    // The seat reaches 0.5 and the back rises to 1.1 at z 0.2..0.3.
    assertEquals(2, FurnitureCollision.collisions(level, null, new AABB(-1, 0, -1, 1, 2, 1)).size());
    assertEquals(1, FurnitureCollision.collisions(level, null, new AABB(-1, 0.8, -1, 1, 2, 1)).size());
    assertEquals(0, FurnitureCollision.collisions(level, null, new AABB(-1, 0.8, -1, 1, 2, 0.1)).size());
    assertEquals(0, FurnitureCollision.collisions(level, null, new AABB(0, 0, 0, 0, 0, 0)).size());
  }

  @Test
  void bedEntityGivesAVirtualHead() {
    // bedroom_bed_double counts as a bed; bed_double does not.
    assertTrue(FurnitureRest.bed("bedroom_bed_double"));
    assertFalse(FurnitureRest.bed("bed_double"));
    // Rotation quarters map to directions: 0 is north and 1 is east.
    assertEquals(Direction.NORTH, FurnitureRest.facing(0));
    assertEquals(Direction.EAST, FurnitureRest.facing(1));
    // An armoire in another cell, used to show that bedEntity skips non-bed furniture.
    furniture("v2/armoire/1", 2.5, 64, 5.5);
    Interaction bed = furniture("v2/bedroom_bed_double/1", 5.5, 64, 5.5);
    // The bed is turned to yaw 92; the state and orientation below both come out east.
    bed.setYRot(92);
    BlockPos cell = new BlockPos(5, 64, 5);
    // Only the bed's own cell at y 64 finds it; the armoire's cell and the cell above give null.
    assertSame(bed, FurnitureRest.bedEntity(level, cell));
    assertNull(FurnitureRest.bedEntity(level, new BlockPos(2, 64, 5)));
    assertNull(FurnitureRest.bedEntity(level, cell.above()));
    // The virtual state is a bed head facing east, and the neighbouring cell to the north stays
    // air.
    BlockState head = FurnitureRest.state(level, cell);
    assertTrue(head.getBlock() instanceof BedBlock);
    assertEquals(List.of(Direction.EAST, BedPart.HEAD), List.of(head.getValue(BedBlock.FACING), head.getValue(BedBlock.PART)));
    assertEquals(Direction.EAST, FurnitureRest.orientation(level, cell));
    assertEquals(Blocks.AIR, FurnitureRest.state(level, cell.relative(Direction.NORTH)).getBlock());
    // A bed block is not written over the furniture's cell; anything else is.
    assertTrue(FurnitureRest.updateOccupied(level, cell, FurnitureRest.virtual(Direction.NORTH)));
    assertTrue(level.getBlockState(cell).isAir());
    assertTrue(FurnitureRest.updateOccupied(level, cell, Blocks.IRON_BLOCK.defaultBlockState()));
    assertSame(Blocks.IRON_BLOCK, FurnitureRest.state(level, cell).getBlock());
  }

  @Test
  void exitPicksTheFirstSafeSide() {
    LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Aldric"), new ClientPacketListener());
    // The bed spans x and z 4 to 6 and is half a block high; without ground on either side there
    // is no exit.
    AABB bed = new AABB(4, 64, 4, 6, 64.5, 6);
    assertEquals(Optional.empty(), FurnitureRest.exit(level, player, bed));
    // Iron at (3, 63, 5) gives ground west of the bed, so the exit lies 0.55 outside the x 4 edge,
    // at the bed's z centre of 5.
    level.setBlockAndUpdate(new BlockPos(3, 63, 5), Blocks.IRON_BLOCK.defaultBlockState());
    assertEquals(Optional.of(new Vec3(3.45, 64, 5)), FurnitureRest.exit(level, player, bed));
    // With ground on both sides, the east spot at 6 + 0.55 wins, so east is tried first.
    level.setBlockAndUpdate(new BlockPos(6, 63, 5), Blocks.IRON_BLOCK.defaultBlockState());
    assertEquals(Optional.of(new Vec3(6.55, 64, 5)), FurnitureRest.exit(level, player, bed));
    // A block at feet height on the east side blocks that side, and the exit falls back to the
    // west.
    level.setBlockAndUpdate(new BlockPos(6, 64, 5), Blocks.IRON_BLOCK.defaultBlockState());
    assertEquals(Optional.of(new Vec3(3.45, 64, 5)), FurnitureRest.exit(level, player, bed));
  }
}
