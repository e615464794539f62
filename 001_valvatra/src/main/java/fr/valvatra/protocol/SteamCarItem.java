/*
 * Places a road vehicle of the item's fixed model on the top face of a clicked block, and builds
 * the item that a dismantled vehicle turns back into. useOn checks, in order: the player, the
 * dimension and face, the solid ground, each block column under the rotated footprint, free space
 * and a limit of 12 nearby vehicles; only then does it spawn the vehicle and use up the item. pack
 * writes fuel and water into the stack's custom data, and useOn reads them back into the new
 * vehicle.
 */
package fr.valvatra.protocol;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SteamCarItem extends Item {

    /**
     * Denies by default, so nothing can be placed until it is replaced; it is tested for every
     * block column under the footprint.
     */
    public static BiPredicate<Player, BlockPos> mayPlace = (player, position) -> false;

    private final int model;

    public SteamCarItem(final Properties properties, final int model) {
        super(properties);
        this.model = model;
    }

    public int model() {
        return model;
    }

    /**
     * Models 1 to 3 have their own items; any other value, rail models included, maps to the
     * default item.
     */
    public static Item item(final int model) {
        return switch (model) {
            case 1 -> Items.VALVATRA_BERLINE;
            case 2 -> Items.VALVATRA_OMNIBUS;
            case 3 -> Items.VALVATRA_LUXURY_CAR;
            default -> Items.VALVATRA_STEAM_CAR;
        };
    }

    /**
     * Only fuel and water are kept; the owner is not stored, so whoever places the item becomes
     * the new owner.
     */
    public static ItemStack pack(final SteamCarEntity car) {
        final ItemStack stack = new ItemStack(item(car.model()));
        final CompoundTag data = new CompoundTag();
        data.putInt("SkarFuel", car.fuel());
        data.putInt("SkarWater", car.water());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    }

    private InteractionResult fail(final Player player, final String text) {
        if (player instanceof final ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(Component.literal(text));
        }
        return InteractionResult.FAIL;
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Player player = context.getPlayer();
        final Level level = context.getLevel();
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return InteractionResult.FAIL;
        }
        // The client reports success without placing anything; the server does the checks and the
        // spawning.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return fail(player, "Pose ton véhicule dans le monde principal.");
        }
        if (context.getClickedFace() != Direction.UP) {
            return fail(player, "Vise le dessus d’un sol plat et dégagé.");
        }
        final BlockPos ground = context.getClickedPos();
        final VoxelShape shape = level.getBlockState(ground).getCollisionShape(level, ground);
        if (shape.isEmpty()) {
            return fail(player, "Vise le dessus d’un sol solide.");
        }
        // The top of the clicked block's collision shape, e.g. 0.5 for a bottom slab, sets the
        // vehicle's height and the level every column must match.
        final double top = shape.max(Direction.Axis.Y);
        final BlockPos pos = ground.above();
        final SteamCarEntity car =
                new SteamCarEntity(EntityTypes.VALVATRA_STEAM_CAR, level);
        car.model(model);
        car.owner(player.getUUID());
        // Centred on the block above and facing the player's yaw, so the bounding box read next
        // covers the footprint turned that way.
        car.snapTo(pos.getX() + 0.5, ground.getY() + top, pos.getZ() + 0.5, player.getYRot(), 0);
        // Every block column under the footprint must be loaded, buildable and flush with the clicked surface.
        final AABB bounds = car.getBoundingBox();
        // The small epsilon keeps an edge lying exactly on a block boundary from adding the next
        // column: minX 10.0 gives 10 and maxX 12.0 gives 11.
        for (int x = (int) Math.floor(bounds.minX + 1.0E-5);
             x <= Math.floor(bounds.maxX - 1.0E-5);
             x++) {
            for (int z = (int) Math.floor(bounds.minZ + 1.0E-5);
                 z <= Math.floor(bounds.maxZ - 1.0E-5);
                 z++) {
                final BlockPos floor = new BlockPos(x, ground.getY(), z);
                if (!level.hasChunkAt(floor)
                        || !level.getWorldBorder().isWithinBounds(floor)
                        || !supports(level, floor, bounds, top)) {
                    return fail(player,
                            "Le véhicule nécessite un sol plat et solide sous ses roues (les dalles sont acceptées).");
                }
                if (!mayPlace.test(player, floor)) {
                    return fail(player,
                            "Pose le véhicule sur ton terrain ou dans une zone où tu peux construire.");
                }
            }
        }
        // Any block collision, or any entity at all inside the box, blocks placement.
        if (!level.noCollision(car)
                || !level.getEntities((Entity) null,
                car.getBoundingBox(),
                entity -> !entity.isRemoved()
        ).isEmpty()) {
            return fail(player, "Dégage la place : un bloc ou une personne gêne le véhicule.");
        }
        // At most 11 vehicles may already be within 128 blocks of the footprint.
        if (level.getEntitiesOfClass(
                SteamCarEntity.class,
                car.getBoundingBox().inflate(128.0)
        ).size() >= 12) {
            return fail(player, "Douze véhicules sont déjà présents à proximité.");
        }
        final CompoundTag tag = context.getItemInHand()
                .getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag();
        // A stack with no stored data starts the vehicle with zero fuel and water.
        car.supplies(tag.getIntOr("SkarFuel", 0), tag.getIntOr("SkarWater", 0));
        // The item is used up only after the spawn succeeds, and never in creative.
        if (!level.addFreshEntity(car)) {
            return fail(player, "Impossible de poser le véhicule.");
        }
        if (!player.hasInfiniteMaterials()) context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }

    // True when a collision box of the block tops out at the given height and covers the footprint part over it.
    public static boolean supports(
            final Level level,
            final BlockPos floor,
            final AABB bounds,
            final double top
    ) {
        // Any fluid in the block, e.g. a waterlogged slab, disqualifies it.
        if (!level.getFluidState(floor).isEmpty()) return false;
        // The footprint's part over this block, in block-local coordinates clipped to 0..1; a
        // block fully under the box gives 0..1 on both axes.
        final double minX = Math.max(0.0, bounds.minX - floor.getX());
        final double maxX = Math.min(1.0, bounds.maxX - floor.getX());
        final double minZ = Math.max(0.0, bounds.minZ - floor.getZ());
        final double maxZ = Math.min(1.0, bounds.maxZ - floor.getZ());
        for (final AABB box : level.getBlockState(floor)
                .getCollisionShape(level, floor)
                .toAabbs()) {
            // One collision box must reach exactly the shared top height and cover that whole
            // part, so half-covered or uneven blocks fail.
            if (Math.abs(box.maxY - top) < 1.0E-5
                    && box.minX <= minX + 1.0E-5
                    && box.maxX >= maxX - 1.0E-5
                    && box.minZ <= minZ + 1.0E-5
                    && box.maxZ >= maxZ - 1.0E-5) {
                return true;
            }
        }
        return false;
    }
}
