/*
 * Defines a drivable vehicle entity whose model number, from 0 to 5 and synced to clients, sets
 * its footprint, height, seat count, cargo rows and speed. Models 4 and 5 are rail vehicles: their
 * ticking, interaction and removal go to the static RailHandler, and they are never saved. Road
 * models are driven on the server. Each tick reads the first passenger's last client input,
 * adjusts speed and yaw, uses up fuel and water, and moves the entity; clients only interpolate
 * and spin the wheels. Every rotation rebuilds the bounding box from the yaw, so a turn is refused
 * if the rotated box would collide. Dismantling turns the vehicle into an item through
 * SteamCarItem.pack, which keeps the fuel and water.
 */
package fr.valvatra.protocol;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SteamCarEntity extends Entity {

    /**
     * Synced so clients compute the same size; onSyncedDataUpdated refreshes dimensions on the
     * client when it changes.
     */
    private static final EntityDataAccessor<Integer> MODEL = SynchedEntityData.defineId(SteamCarEntity.class, EntityDataSerializers.INT);
    /**
     * Only the server tick writes this; clients read it to decide whether the wheels spin.
     */
    private static final EntityDataAccessor<Boolean> RUNNING = SynchedEntityData.defineId(SteamCarEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Static and shared by every vehicle; it denies by default, so until it is replaced only the
     * owner passes mayManage.
     */
    public static Predicate<Player> administrator = player -> false;
    /**
     * While this is null, rail vehicles are discarded on their next server tick, and they cannot
     * be taken or used.
     */
    public static RailHandler railHandler;

    /**
     * Client-side only: advanced 13 degrees per tick while running and kept in [0, 360).
     */
    public float wheelAngle;
    private UUID owner;
    /**
     * Powered ticks use up rows() units each, so status divides by 20 * rows() to show seconds;
     * the value is kept within 0 to 12000.
     */
    private int fuel;
    /**
     * Reduced by rows() every 20 powered ticks and kept within 0 to 5000.
     */
    private int water;
    /**
     * Signed blocks per tick along the facing direction; negative means reverse. It is neither
     * synced nor saved, and loading resets it to zero.
     */
    private double speed;
    /**
     * The backing list always has 27 slots, but the reported size is rows() * 9, so only the first
     * 9, 18 or 27 slots are exposed; rows() never exceeds 3.
     */
    public final SimpleContainer cargo = new SimpleContainer(27) {
        @Override
        public int getContainerSize() {
            return rows() * 9;
        }

        @Override
        public boolean stillValid(final Player player) {
            // 64.0 is 8 blocks squared; the menu closes when the player moves away, loses
            // management rights, or the vehicle is removed.
            return !isRemoved()
                    && player.distanceToSqr(SteamCarEntity.this) < 64.0
                    && mayManage(player);
        }
    };

    public boolean rail() {
        return model() >= 4;
    }

    @Override
    public boolean shouldBeSaved() {
        // Rail vehicles are left out of saves whatever the base class decides.
        return !rail() && super.shouldBeSaved();
    }

    public SteamCarEntity(
            final EntityType<? extends SteamCarEntity> type,
            final Level level
    ) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        builder.define(RUNNING, false);
        builder.define(MODEL, 0);
    }

    public int model() {
        // Reports model 0 while entityData is still unassigned, so the size methods can run before
        // synced data exists.
        return entityData == null ? 0 : entityData.get(MODEL);
    }

    public int rows() {
        // Traced: model 0 gives 1 row, model 1 gives 2, model 2 gives 3, model 3 gives 2, and
        // either rail model gives 1.
        return rail() ? 1 : model() == 3 ? 2 : model() + 1;
    }

    public int seats() {
        // Traced: road models 0 to 3 give 2, 4, 6 and 4 seats; model 4 gives 1 and model 5 gives
        // 4.
        return rail() ? (model() == 4 ? 1 : 4) : rows() * 2;
    }

    public String modelName() {
        return switch (model()) {
            case 1 -> "Calèche de voyage";
            case 2 -> "Diligence impériale";
            case 3 -> "Carrosse royal";
            case 4 -> "Locomotive vapeur";
            case 5 -> "Wagon vapeur";
            default -> "Charrette marchande";
        };
    }

    public double topSpeed() {
        // Model 3 is fastest at 0.30, then model 1 at 0.28 and model 0 at 0.24; model 2 is slowest
        // at 0.20.
        return model() == 3 ? 0.30 : (model() == 1 ? 0.28 : (model() == 2 ? 0.20 : 0.24));
    }

    public float bodySize() {
        return rail() ? 2.45F : model() == 0 ? 2.1F : 2.4F;
    }

    public double bodyLength() {
        return rail()
                ? (model() == 4 ? 4.9 : 3.63)
                : (model() == 0 ? 5.8 : (model() == 2 ? 7.4 : 6.8));
    }

    public void model(final int value) {
        // Out-of-range values throw, which is why loading clamps first; refreshDimensions resizes
        // the server-side box immediately.
        if (value < 0 || value > 5) throw new IllegalArgumentException("Modèle inconnu.");
        entityData.set(MODEL, value);
        refreshDimensions();
    }

    // Axis-aligned box enclosing the body footprint rotated by the current yaw.
    @Override
    protected AABB makeBoundingBox(final Vec3 pos) {
        final double yaw = Math.toRadians(getYRot());
        final double w = bodySize() / 2.0;
        final double l = bodyLength() / 2.0;
        // Half-extents of the yaw-rotated rectangle: for model 0 (w 1.05, l 2.9), yaw 0 gives x
        // 1.05 and z 2.9, yaw 90 swaps them, and yaw 45 gives about 2.79 on both axes.
        final double x = Math.abs(Math.cos(yaw)) * w + Math.abs(Math.sin(yaw)) * l;
        final double z = Math.abs(Math.sin(yaw)) * w + Math.abs(Math.cos(yaw)) * l;
        return new AABB(pos.x - x, pos.y, pos.z - z, pos.x + x, pos.y + bodyHeight(), pos.z + z);
    }

    public float bodyHeight() {
        return rail()
                ? (model() == 4 ? 3.41F : 1.93F)
                : (model() < 2 ? 2.55F : 3.2F);
    }

    @Override
    public void setYRot(final float yaw) {
        super.setYRot(yaw);
        // The base class builds the box from position only, so without this a rotation would leave
        // the old footprint in place.
        setBoundingBox(makeBoundingBox(position()));
    }

    /**
     * Applies the yaw, tests the rotated box against blocks and colliding entities, and restores
     * the old yaw if anything is in the way; the return value tells whether the turn was kept.
     */
    public boolean tryTurn(final float yaw) {
        final float old = getYRot();
        setYRot(yaw);
        if (level().noCollision(this)) return true;
        setYRot(old);
        return false;
    }

    @Override
    public EntityDimensions getDimensions(final Pose pose) {
        // Reports only the body width and height; the length enters the collision box solely
        // through makeBoundingBox.
        return EntityDimensions.scalable(bodySize(), bodyHeight());
    }

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (MODEL.equals(key)) refreshDimensions();
    }

    public void owner(final UUID id) {
        owner = id;
    }

    public UUID owner() {
        return owner;
    }
    public int fuel() {
        return fuel;
    }

    public int water() {
        return water;
    }

    public boolean running() {
        return entityData.get(RUNNING);
    }

    public boolean mayManage(final Player player) {
        // Objects.equals tolerates a null owner, so an ownerless vehicle can be managed only
        // through the administrator predicate.
        return Objects.equals(owner, player.getUUID()) || administrator.test(player);
    }

    protected InterpolationHandler createInterpolationHandler() {
        // Client positions blend over 3 ticks toward each server update.
        return LinearInterpolationHandler.create(this, 3);
    }

    @Override
    public boolean isClientAuthoritative() {
        // Movement is computed by the server even while a player drives; the client only supplies
        // input.
        return false;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean canBeCollidedWith(final Entity entity) {
        // Players never collide with the vehicle, and neither do entities riding the same vehicle.
        return entity != null
                && !(entity instanceof Player)
                && !isPassengerOfSameVehicle(entity);
    }

    @Override
    public boolean canCollideWith(final Entity entity) {
        // Blocks other steam cars and pushable entities, never players or fellow passengers.
        return !(entity instanceof Player)
                && !isPassengerOfSameVehicle(entity)
                && (entity instanceof SteamCarEntity || entity.isPushable());
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurtServer(
            final ServerLevel level,
            final DamageSource source,
            final float amount
    ) {
        // Damage never wears a vehicle down: a rail vehicle hit directly by a player is handed to
        // railHandler.take, and projectiles fail the direct-entity check.
        if (rail()) {
            return source.getEntity() instanceof final ServerPlayer actor
                    && source.getDirectEntity() == actor
                    && railHandler != null
                    && railHandler.take(this, actor);
        }
        // A road vehicle reacts only to a direct hit from a sneaking player, which tries to
        // dismantle it.
        return source.getEntity() instanceof final ServerPlayer player
                && source.getDirectEntity() == player
                && player.isShiftKeyDown()
                && dismantle(player);
    }

    public boolean dismantle(final ServerPlayer player) {
        if (rail()) return railHandler != null && railHandler.take(this, player);
        if (isRemoved()
                || !player.isAlive()
                || player.isSpectator()
                || !mayManage(player)) return false;
        // 36.0 is 6 blocks squared.
        if (player.distanceToSqr(this) > 36.0) return false;
        // Any passenger, any speed above 0.01, or any item in the cargo blocks packing, because
        // the item keeps only fuel and water.
        if (!getPassengers().isEmpty()
                || Math.abs(speed) > 0.01
                || !cargo.isEmpty()) {
            say(player, Component.literal(
                    "Pour démonter : arrête le véhicule, fais descendre les passagers et vide le coffre."),
                    true);
            return false;
        }
        final ItemStack packed = SteamCarItem.pack(this);
        // If the inventory refuses the stack, the vehicle stays in the world untouched.
        if (!player.getInventory().add(packed)) {
            say(player, Component.literal("Libère une case dans ton inventaire pour récupérer le véhicule."),
                    true);
            return false;
        }
        // Removed only after the item is in the inventory, so the vehicle cannot be lost between
        // the two steps.
        discard();
        say(player, Component.literal("Attelage récupéré : eau et fourrage conservés."), true);
        return true;
    }

    public void supplies(final int fuel, final int water) {
        // Clamped to the same ranges used when loading and refuelling.
        this.fuel = Math.clamp(fuel, 0, 12_000);
        this.water = Math.clamp(water, 0, 5_000);
    }

    @Override
    public float maxUpStep() {
        return 0.6F;
    }

    @Override
    public boolean canUsePortal(final boolean allow) {
        return false;
    }

    @Override
    protected boolean canAddPassenger(final Entity entity) {
        // Only players can board, up to the model's seat count.
        return entity instanceof Player && getPassengers().size() < seats();
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(
            final Entity entity,
            final EntityDimensions dimensions,
            final float scale
    ) {
        // Seat index is the passenger's position in the list, so the first rider, who is the one
        // that can drive, takes seat 0; rail seats are also pitched with the vehicle before the
        // yaw rotation.
        final int seat = getPassengers().indexOf(entity);
        final Vec3 offset = rail()
                ? seatOffset(seat).xRot((float) -Math.toRadians(getXRot()))
                : seatOffset(seat);
        return offset.yRot((float) -Math.toRadians(getYRot()));
    }

    public Vec3 seatOffset(final int seat) {
        if (rail()) {
            // Model 4 has one seat; model 5 puts seats 0 and 1 at the front (z 0.56) and seats 2
            // and 3 at the back, alternating left and right.
            return model() == 4
                    ? new Vec3(0.0, 1.0, -1.72)
                    : new Vec3(seat % 2 == 0 ? -0.5 : 0.5, 1.065,
                    seat < 2 ? 0.56 : -1.065);
        }
        // Road seats trace as: seat 0 front centre; seat 1 gives n 0, (-0.38, z -0.75); seat 2
        // gives (0.38, -0.75); seat 3 gives n 2, (-0.38, -1.55).
        if (seat == 0) return new Vec3(0.0, 1.08, 0.25);
        final int n = seat - 1;
        return new Vec3(n % 2 == 0 ? -0.38 : 0.38, 1.05, -0.75 - (n / 2) * 0.8);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(final LivingEntity passenger) {
        // Tries one side and then the other, at half the width plus 0.8 blocks out, at the same
        // level or one block up; a spot needs two air blocks over a floor with a sturdy top.
        for (final int side : new int[]{1, -1}) {
            final Vec3 q = position().add(new Vec3(side * (bodySize() / 2.0F + 0.8), 0.0, 0.0)
                    .yRot((float) -Math.toRadians(getYRot())));
            final BlockPos b = BlockPos.containing(q);
            for (int dy = 0; dy <= 1; dy++) {
                final BlockPos a = b.above(dy);
                if (level().getBlockState(a).isAir()
                        && level().getBlockState(a.above()).isAir()
                        && level().getBlockState(a.below()).isFaceSturdy(level(), a.below(), Direction.UP)) {
                    return new Vec3(a.getX() + 0.5, a.getY(), a.getZ() + 0.5);
                }
            }
        }
        // Falls back to just above the roof when neither side has room.
        return position().add(0.0, getBbHeight() + 0.3, 0.0);
    }

    @Override
    protected void readAdditionalSaveData(final ValueInput input) {
        // Clamped before calling model(int) so corrupt data cannot make it throw.
        model(Math.clamp(input.getIntOr("SkarModel", 0), 0, 5));
        try {
            // A missing key reads as an empty string, which UUID.fromString rejects, so an absent
            // or malformed owner becomes null.
            owner = UUID.fromString(input.getStringOr("SkarOwner", ""));
        } catch (final Exception exception) {
            owner = null;
        }
        fuel = Math.clamp(input.getIntOr("SkarFuel", 0), 0, 12_000);
        water = Math.clamp(input.getIntOr("SkarWater", 0), 0, 5_000);
        ContainerHelper.loadAllItems(input, cargo.getItems());
        // Loaded vehicles start at rest because speed is never saved.
        speed = 0.0;
    }

    @Override
    protected void addAdditionalSaveData(final ValueOutput output) {
        output.putInt("SkarModel", model());
        if (owner != null) output.putString("SkarOwner", owner.toString());
        output.putInt("SkarFuel", fuel);
        output.putInt("SkarWater", water);
        ContainerHelper.saveAllItems(output, cargo.getItems());
    }

    public InteractionResult interact(
            final Player player,
            final InteractionHand hand,
            final Vec3 hit
    ) {
        // The client answers SUCCESS without acting, and the off hand is ignored, so one click is
        // handled once, on the server.
        if (!player.isAlive() || player.isSpectator()) return InteractionResult.FAIL;
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.SUCCESS;
        if (rail()) {
            return player instanceof final ServerPlayer serverPlayer && railHandler != null
                    ? railHandler.interact(this, serverPlayer)
                    : InteractionResult.FAIL;
        }
        final ItemStack item = player.getItemInHand(hand);
        if (mayManage(player)) {
            if (item.is(Items.WHEAT) || item.is(Items.HAY_BLOCK)) {
                // Hay adds 10800 and wheat 1200. A load that would pass 12000 is refused outright:
                // at fuel 2000 hay is refused (12800), while wheat still fits up to fuel 10800.
                final int food = item.is(Items.HAY_BLOCK) ? 10_800 : 1_200;
                if (fuel + food > 12_000) {
                    say(player, Component.literal("Assez de provisions : utilise du blé pour compléter la réserve."),
                            true);
                    return InteractionResult.SUCCESS;
                }
                fuel += food;
                if (!player.getAbilities().instabuild) item.shrink(1);
                status(player);
                return InteractionResult.SUCCESS;
            }
            if (item.is(Items.WATER_BUCKET)) {
                // Refused only above 4000, so the largest result is 4000 + 1000 = 5000, the cap.
                if (water > 4_000) {
                    say(player, Component.literal("Abreuvoir plein."), true);
                    return InteractionResult.SUCCESS;
                }
                water += 1_000;
                if (!player.getAbilities().instabuild)
                    player.setItemInHand(hand, new ItemStack(Items.BUCKET));
                status(player);
                return InteractionResult.SUCCESS;
            }
            if (player.isShiftKeyDown() && player instanceof final ServerPlayer serverPlayer) {
                // The chest opens only when the vehicle is nearly stopped.
                if (speed > 0.01 || speed < -0.01) {
                    say(player, Component.literal("Arrête l’attelage pour ouvrir le coffre."), true);
                    return InteractionResult.SUCCESS;
                }
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inventory, user) -> new ChestMenu(
                                rows() == 1 ? MenuType.GENERIC_9x1
                                        : (rows() == 2 ? MenuType.GENERIC_9x2 : MenuType.GENERIC_9x3),
                                id,
                                inventory,
                                cargo,
                                rows()
                        ),
                        Component.literal("Coffre · " + modelName())
                ));
                return InteractionResult.SUCCESS;
            }
        }
        // Non-managers can board only once someone is already aboard.
        if (!getPassengers().isEmpty() || mayManage(player)) {
            if (player.startRiding(this)) {
                status(player);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }
        say(player, Component.literal("Cet attelage appartient à un autre conducteur."), true);
        return InteractionResult.FAIL;
    }

    static void say(
            final Player player,
            final Component text,
            final boolean overlay
    ) {
        if (player instanceof final ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(text);
        }
    }

    public void status(final Player player) {
        say(player, Component.literal(
                        modelName()
                                + " · fourrage : " + (fuel / (20 * rows()))
                                + " s · eau : " + water + " / 5000 · Accroupi : descendre"),
                true);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only interpolate toward server positions and animate the wheels.
        if (level().isClientSide()) {
            getInterpolation().interpolate();
            if (running()) wheelAngle = (wheelAngle + 13.0F) % 360.0F;
            return;
        }
        if (rail()) {
            if (railHandler != null) railHandler.tick(this);
            else discard();
            return;
        }
        boolean powered = false;
        if (getFirstPassenger() instanceof final ServerPlayer player) {
            // Only a managing first passenger, out of water and with both fuel and water above
            // zero, can drive; otherwise the vehicle coasts down.
            if (mayManage(player) && !isInWater() && fuel > 0 && water > 0) {
                final Input input = player.getLastClientInput();
                // Forward pushes at full strength and backward at half.
                final double throttle = input.forward() ? 1.0 : (input.backward() ? -0.5 : 0.0);
                powered = throttle != 0.0;
                // Per-tick gain: 0.018 for model 3, otherwise 0.014 - model * 0.002 (0.014, 0.012,
                // 0.010 for models 0 to 2); the result is clamped to -0.12 up to topSpeed(), and
                // with no throttle speed decays by 0.75.
                speed = throttle == 0.0
                        ? speed * 0.75
                        : Math.clamp(
                        speed + throttle * (model() == 3 ? 0.018 : 0.014 - model() * 0.002),
                        -0.12,
                        topSpeed()
                );
                // Jump halves speed every tick it is held, acting as a brake.
                if (input.jump()) speed *= 0.5;
                final float turn = (input.left() ? 1 : 0) - (input.right() ? 1 : 0);
                if (Math.abs(speed) > 0.005) {
                    // Steers only while moving; the sign flips in reverse so steering follows the
                    // rearward direction, at 1.8, 1.6 or 1.2 degrees per tick by model, and
                    // tryTurn may refuse the turn.
                    tryTurn(getYRot() - turn
                            * (model() == 0 ? 1.8F : (model() == 1 ? 1.6F : 1.2F))
                            * (speed < 0 ? -1 : 1));
                }
                if (powered) {
                    // Fuel drops by rows() every powered tick and water by rows() every 20 ticks,
                    // so larger models use up supplies faster.
                    fuel = Math.max(0, fuel - rows());
                    if (tickCount % 20 == 0) water = Math.max(0, water - rows());
                }
            } else {
                speed *= 0.65;
            }
        } else {
            speed *= 0.65;
        }
        // Tiny leftover speeds are zeroed so the vehicle comes to rest.
        if (Math.abs(speed) < 0.002) speed = 0.0;
        // Horizontal motion points along the yaw; vertical motion adds 0.08 of gravity per tick,
        // capped at -0.6.
        Vec3 dir = new Vec3(-Math.sin(Math.toRadians(getYRot())) * speed,
                Math.max(-0.6, getDeltaMovement().y - 0.08),
                Math.cos(Math.toRadians(getYRot())) * speed);
        // Stop before driving into unloaded chunks or past the world border.
        final BlockPos next = blockPosition().offset(
                (int) Math.signum(dir.x) * 2,
                0,
                (int) Math.signum(dir.z) * 2
        );
        // The probe is 2 blocks ahead on each moving axis; on failure horizontal motion is dropped
        // but gravity still applies.
        if (!level().hasChunkAt(next) || !level().getWorldBorder().isWithinBounds(next)) {
            speed = 0.0;
            dir = new Vec3(0, dir.y, 0);
        }
        setDeltaMovement(dir);
        move(MoverType.SELF, dir);
        // Hitting a wall stops the vehicle instead of keeping speed against it.
        if (horizontalCollision) speed = 0.0;
        // Vertical motion is cleared on the ground so gravity does not build up between ticks.
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(1.0, 0.0, 1.0));
        // Running means the throttle is held and the vehicle is actually moving; clients use it to
        // animate.
        entityData.set(RUNNING, powered && Math.abs(speed) > 0.002);
        // A hoof-step sound plays every 12 ticks while running, slightly higher-pitched for model
        // 3.
        if (running()
                && tickCount % 12 == 0
                && level() instanceof final ServerLevel serverLevel) {
            serverLevel.playSound(
                    null,
                    blockPosition(),
                    SoundEvents.HORSE_STEP,
                    SoundSource.NEUTRAL,
                    0.30F,
                    model() == 3 ? 1.1F : 1.0F
            );
        }
    }

    /**
     * Contract for rail models: tick runs each server tick, interact handles main-hand use, and
     * take handles a direct hit or dismantle request, returning whether it acted.
     */
    public interface RailHandler {
        void tick(SteamCarEntity car);

        InteractionResult interact(SteamCarEntity car, ServerPlayer player);

        boolean take(SteamCarEntity car, ServerPlayer player);
    }
}
