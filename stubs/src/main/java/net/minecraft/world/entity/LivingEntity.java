// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
  private float health = 20.0F;
  private boolean dead;
  private int deathTime;
  private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
  private BlockPos sleepingPos;

  protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

  @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

  @Override protected void readAdditionalSaveData(ValueInput input) { health = (float) input.getDoubleOr("Health", health); }

  @Override protected void addAdditionalSaveData(ValueOutput output) { output.putDouble("Health", health); }

  /** A dead entity is removed 20 ticks after its death; a live one runs its AI step. */
  @Override public void tick() {
    super.tick();
    if (!dead) aiStep();
    else if (++deathTime >= 20) remove(RemovalReason.KILLED);
  }

  public void aiStep() {}

  public float getHealth() { return health; }

  @Override public boolean isAlive() { return !isRemoved() && health > 0; }

  @Override public boolean isPushable() { return isAlive() && !isSpectator(); }

  @Override public float maxUpStep() { return 0.6F; }

  /**
   * There is no armour and no invulnerability window after a hit, unlike the game, so each
   * positive hit lowers health in full.
   */
  @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
    if (!isAlive() || amount <= 0) return false;
    health = Math.max(0, health - amount);
    if (health == 0) die(source);
    return true;
  }

  public void die(DamageSource source) {
    if (dead) return;
    dead = true;
    if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
  }

  protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {}

  /**
   * Returns null, unlike the game, whose default is a generic hurt sound; the death sound below
   * differs the same way.
   */
  protected SoundEvent getHurtSound(DamageSource source) { return null; }

  protected SoundEvent getDeathSound() { return null; }

  public boolean canAttack(LivingEntity target) { return true; }

  public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }

  public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }

  public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }

  public void setSleepingPos(BlockPos pos) { sleepingPos = pos; }
}
