package fr.valvatra.protocol;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Common server-side rules shared by real and virtual furniture beds. */
public final class FurnitureRest {
	/**
	 * Only these two model ids count as beds, and the match is exact.
	 */
	public static boolean bed(String model) {
		return model.equals("bed_double_canopy") || model.equals("bedroom_bed_double");
	}

	/**
	 * Rotation is in quarter turns and the bed faces away from the yaw it gives: rotation 1 is yaw
	 * 90, which is WEST, so the result is EAST.
	 */
	public static Direction facing(int rotation) {
		return Direction.fromYRot(rotation * 90).getOpposite();
	}

	/**
	 * Returns the first live Interaction within 4 blocks whose insertion tag reads
	 * "valvatra:furniture/v2/<model>/<x>" with a bed model, and which stands in exactly this
	 * block. Returns null if there is none.
	 */
	public static Entity bedEntity(Level level, BlockPos position) {
		for (Entity candidate : level.getEntities((Entity) null, new AABB(position).inflate(4),
			entity -> entity instanceof Interaction && !entity.isRemoved())) {
			Component custom = candidate.getCustomName();
			if (custom == null) continue;
			String stored = custom.getStyle().getInsertion();
			if (stored == null || !stored.startsWith("valvatra:furniture/v2/")) continue;
			String[] parts = stored.substring("valvatra:furniture/".length()).split("/");
			if (parts.length == 3 && FurnitureRest.bed(parts[1]) && candidate.blockPosition().equals(position)) return candidate;
		}
		return null;
	}

	public static BlockState state(Level level, BlockPos position) {
		BlockState real = level.getBlockState(position);
		// A real non-air block always wins. Only an air cell backed by a bed entity gets the
		// virtual head.
		if (!real.isAir()) return real;
		Entity bed = bedEntity(level, position);
		// Yaw is rounded to the nearest quarter turn, so yaw 92 gives round(1.02) = 1.
		return bed == null ? real : virtual(facing(Math.round(bed.getYRot() / 90f)));
	}

	/**
	 * Leaves an empty cell of a furniture bed untouched when a bed block would be placed there;
	 * any other update is applied normally.
	 */
	public static boolean updateOccupied(Level level, BlockPos position, BlockState occupied) {
		// Reports success without writing, so the empty cell stays air and the furniture is not
		// overwritten by a bed block.
		if (level.getBlockState(position).isAir() && bedEntity(level, position) != null
			&& occupied.getBlock() instanceof net.minecraft.world.level.block.AbstractBedBlock) return true;
		return level.setBlockAndUpdate(position, occupied);
	}

	/** Virtual white bed head state; only {@code facing} varies. */
	public static BlockState virtual(Direction facing) {
		return Blocks.BED.white().defaultBlockState()
			.setValue(BedBlock.FACING, facing)
			.setValue(BedBlock.PART, BedPart.HEAD);
	}

	public static Direction orientation(BlockGetter level, BlockPos position) {
		// Only a real Level can hold the bed entities, so any other BlockGetter falls back to the
		// vanilla lookup.
		if (level instanceof Level realLevel) {
			BlockState exact = state(realLevel, position);
			if (exact.getBlock() instanceof BedBlock) return exact.getValue(BedBlock.FACING);
		}
		return BedBlock.getBedOrientation(level, position);
	}

	public static Optional<Vec3> exit(Level level, LivingEntity player, AABB furniture) {
		return exit(level, player, player.getDimensions(Pose.STANDING), furniture);
	}

	/** Finds the first safe bounded empty cell, trying four horizontal directions at three heights. */
	public static Optional<Vec3> exit(Level level, Entity mover, EntityDimensions dimensions, AABB furniture) {
		// Each candidate sits 0.55 beyond one face of the furniture, centred on the other axis.
		// Heights are tried in the order floor(minY), one above, one below, and sides in the order
		// +X, -X, +Z, -Z.
		double centerX = (furniture.minX + furniture.maxX) / 2;
		double centerZ = (furniture.minZ + furniture.maxZ) / 2;
		for (int vertical : new int[]{0, 1, -1}) for (double[] point : new double[][]{
			{furniture.maxX + .55, centerZ}, {furniture.minX - .55, centerZ},
			{centerX, furniture.maxZ + .55}, {centerX, furniture.minZ - .55}
		}) {
			Vec3 candidate = new Vec3(point[0], Math.floor(furniture.minY) + vertical, point[1]);
			BlockPos cell = BlockPos.containing(candidate);
			AABB bounds = dimensions.makeBoundingBox(candidate);
			// The chunk-loaded check comes before any block or fluid query on that cell.
			if (!bounds.intersects(furniture) && level.hasChunkAt(cell) && level.getWorldBorder().isWithinBounds(cell)
				&& level.getBlockState(cell.below()).isFaceSturdy(level, cell.below(), Direction.UP)
				&& level.getFluidState(cell).isEmpty() && level.noCollision(mover, bounds)) return Optional.of(candidate);
		}
		return Optional.empty();
	}

	/** Moves a sleeper off a furniture bed to a safe position, on the server only. */
	public static void beforeWake(LivingEntity player) {
		// If no exit is found, the sleeper is left where it is.
		if (player.level().isClientSide()) return;
		player.getSleepingPos().ifPresent(position -> {
			Entity bed = bedEntity(player.level(), position);
			if (bed != null) exit(player.level(), player, bed.getBoundingBox()).ifPresent(exit -> player.setPos(exit.x, exit.y, exit.z));
		});
	}
}
