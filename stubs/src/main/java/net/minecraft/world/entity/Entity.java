// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity {
  private static final AtomicInteger NEXT_ID = new AtomicInteger();
  private final int id = NEXT_ID.incrementAndGet();
  private final EntityType<?> type;
  private final Level level;
  private UUID uuid = UUID.randomUUID();
  private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
  private float yRot, xRot;
  private AABB bb;
  private EntityDimensions dimensions;
  private boolean onGround, shiftKeyDown;
  private RemovalReason removalReason;
  private Component customName;
  private PlayerTeam team;
  private final List<Entity> passengers = new ArrayList<>();
  private Entity vehicle;
  private InterpolationHandler interpolation;
  protected final SynchedEntityData entityData;
  public boolean horizontalCollision;
  public int tickCount;

  public Entity(EntityType<?> type, Level level) {
    this.type = type;
    this.level = level;
    dimensions = type.getDimensions();
    SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
    defineSynchedData(builder);
    entityData = builder.build();
    setPos(0, 0, 0);
  }

  protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

  protected abstract void readAdditionalSaveData(ValueInput input);

  protected abstract void addAdditionalSaveData(ValueOutput output);

  public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}

  public SynchedEntityData getEntityData() { return entityData; }

  public int getId() { return id; }

  public UUID getUUID() { return uuid; }

  public void setUUID(UUID uuid) { this.uuid = uuid; }

  public Level level() { return level; }

  /**
   * Without a custom name this gives the raw type name as literal text, unlike the game, which
   * gives the type's translated description.
   */
  public Component getName() { return customName != null ? customName : Component.literal(type.toString()); }

  public Component getCustomName() { return customName; }

  public boolean hasCustomName() { return customName != null; }

  public void setCustomName(Component name) { customName = name; }

  public PlayerTeam getTeam() { return team; }

  /** Stand-in for the scoreboard: the team this entity belongs to. */
  public void setTeam(PlayerTeam team) { this.team = team; }

  // Position, rotation and size.

  public Vec3 position() { return position; }

  public double getX() { return position.x; }

  public double getY() { return position.y; }

  public double getZ() { return position.z; }

  public BlockPos blockPosition() { return BlockPos.containing(position); }

  public void setPos(double x, double y, double z) {
    position = new Vec3(x, y, z);
    setBoundingBox(makeBoundingBox(position));
  }

  public void snapTo(double x, double y, double z, float yRot, float xRot) {
    position = new Vec3(x, y, z);
    setYRot(yRot);
    setXRot(xRot);
    setBoundingBox(makeBoundingBox(position));
  }

  public float getYRot() { return yRot; }

  /**
   * Ignores partialTick, unlike the game, which blends the previous and current yaw.
   */
  public float getYRot(float partialTick) { return yRot; }

  public void setYRot(float yRot) { this.yRot = yRot; }

  public float getXRot() { return xRot; }

  public void setXRot(float xRot) { this.xRot = xRot; }

  public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }

  public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

  public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

  public void refreshDimensions() {
    dimensions = getDimensions(Pose.STANDING);
    setBoundingBox(makeBoundingBox(position));
  }

  public float getBbHeight() { return dimensions.height(); }

  protected AABB makeBoundingBox(Vec3 pos) { return dimensions.makeBoundingBox(pos); }

  public AABB getBoundingBox() { return bb; }

  public void setBoundingBox(AABB box) { bb = box; }

  // Movement.

  public Vec3 getDeltaMovement() { return deltaMovement; }

  public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

  public boolean onGround() { return onGround; }

  public float maxUpStep() { return 0.0F; }

  /** Moves by the delta, stopped by blocks and colliding entities axis by axis (y, x, z). */
  public void move(MoverType type, Vec3 delta) {
    // There is no step-up, unlike the game, which lifts the mover by maxUpStep over low obstacles.
    AABB box = getBoundingBox();
    List<AABB> obstacles = new ArrayList<>();
    for (VoxelShape shape : level.getCollisions(this, box.minmax(box.move(delta)))) obstacles.addAll(shape.toAabbs());
    double dy = clip(obstacles, box, 1, delta.y);
    box = box.move(0, dy, 0);
    double dx = clip(obstacles, box, 0, delta.x);
    box = box.move(dx, 0, 0);
    double dz = clip(obstacles, box, 2, delta.z);
    horizontalCollision = dx != delta.x || dz != delta.z;
    onGround = delta.y < 0 && dy != delta.y;
    setPos(position.x + dx, position.y + dy, position.z + dz);
    for (Entity passenger : passengers) {
      Vec3 seat = position.add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
      passenger.setPos(seat.x, seat.y, seat.z);
    }
  }

  private static double clip(List<AABB> obstacles, AABB box, int axis, double d) {
    double[] s = {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
    for (AABB o : obstacles) {
      double[] t = {o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ};
      boolean facing = true;
      for (int a = 0; a < 3; a++) if (a != axis && (t[a] >= s[a + 3] - 1.0E-7 || t[a + 3] <= s[a] + 1.0E-7)) facing = false;
      if (!facing) continue;
      if (d > 0 && t[axis] >= s[axis + 3] - 1.0E-7) d = Math.min(d, t[axis] - s[axis + 3]);
      else if (d < 0 && t[axis + 3] <= s[axis] + 1.0E-7) d = Math.max(d, t[axis + 3] - s[axis]);
    }
    return d;
  }

  /**
   * Any non-empty fluid counts, lava included, unlike the game, where only water does.
   */
  public boolean isInWater() { return !level.getFluidState(blockPosition()).isEmpty(); }

  public boolean isShiftKeyDown() { return shiftKeyDown; }

  public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

  public boolean isSpectator() { return false; }

  public boolean isPickable() { return false; }

  public boolean isPushable() { return false; }

  public boolean isClientAuthoritative() { return false; }

  public boolean canBeCollidedWith(Entity other) { return false; }

  public boolean canCollideWith(Entity other) { return other.canBeCollidedWith(this) && !isPassengerOfSameVehicle(other); }

  public boolean canUsePortal(boolean allowPassengers) { return true; }

  public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return InteractionResult.PASS; }

  public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

  public void tick() { tickCount++; }

  protected InterpolationHandler createInterpolationHandler() { return new InterpolationHandler(); }

  public InterpolationHandler getInterpolation() {
    if (interpolation == null) interpolation = createInterpolationHandler();
    return interpolation;
  }

  // Riding.

  public List<Entity> getPassengers() { return List.copyOf(passengers); }

  public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.getFirst(); }

  public Entity getVehicle() { return vehicle; }

  protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

  /**
   * Refuses while already riding, unlike the game, which dismounts from the old vehicle first.
   */
  public boolean startRiding(Entity mount) {
    if (mount == this || vehicle != null || !mount.canAddPassenger(this)) return false;
    mount.passengers.add(this);
    vehicle = mount;
    return true;
  }

  /** Leaves the vehicle; a living passenger is set down where the vehicle says. */
  public void stopRiding() {
    if (vehicle == null) return;
    Entity old = vehicle;
    old.passengers.remove(this);
    vehicle = null;
    if (this instanceof LivingEntity living) {
      Vec3 at = old.getDismountLocationForPassenger(living);
      setPos(at.x, at.y, at.z);
    }
  }

  private Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }

  public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }

  protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions size, float scale) { return new Vec3(0, size.height(), 0); }

  public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return new Vec3(getX(), getBoundingBox().maxY, getZ()); }

  // Life cycle and saving.

  public boolean isAlive() { return !isRemoved(); }

  public boolean isRemoved() { return removalReason != null; }

  public void remove(RemovalReason reason) {
    removalReason = reason;
    stopRiding();
    for (Entity passenger : getPassengers()) passenger.stopRiding();
  }

  public void discard() { remove(RemovalReason.DISCARDED); }

  public boolean shouldBeSaved() { return removalReason == null && vehicle == null; }

  /**
   * The keys are the stub's own, unlike the game's Pos and Rotation lists and int-array UUID, so
   * the game's saves do not load here.
   */
  public void saveWithoutId(ValueOutput output) {
    output.putString("UUID", uuid.toString());
    output.putDouble("X", position.x);
    output.putDouble("Y", position.y);
    output.putDouble("Z", position.z);
    output.putDouble("YRot", yRot);
    output.putDouble("XRot", xRot);
    addAdditionalSaveData(output);
  }

  public void load(ValueInput input) {
    uuid = UUID.fromString(input.getStringOr("UUID", uuid.toString()));
    snapTo(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0),
        (float) input.getDoubleOr("YRot", 0), (float) input.getDoubleOr("XRot", 0));
    readAdditionalSaveData(input);
  }

  public enum RemovalReason { KILLED, DISCARDED }
}
