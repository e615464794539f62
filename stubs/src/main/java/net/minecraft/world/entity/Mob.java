// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
  protected final GoalSelector goalSelector = new GoalSelector();
  private final PathNavigation navigation = new PathNavigation();
  private LivingEntity target;
  private boolean persistenceRequired;

  protected Mob(EntityType<? extends Mob> type, Level level) {
    super(type, level);
    if (level != null && !level.isClientSide()) registerGoals();
  }

  protected void registerGoals() {}

  public LivingEntity getTarget() { return target; }

  public void setTarget(LivingEntity target) { this.target = target; }

  public PathNavigation getNavigation() { return navigation; }

  public void setPersistenceRequired() { persistenceRequired = true; }

  /**
   * Ignored here; the game stores this flag.
   */
  public void setCanPickUpLoot(boolean canPickUpLoot) {}

  public boolean removeWhenFarAway(double distanceSq) { return !persistenceRequired; }

  protected SoundEvent getAmbientSound() { return null; }

  /** A melee hit of 3 points. */
  public boolean doHurtTarget(ServerLevel level, Entity target) { return target.hurtServer(level, new DamageSource(this, this), 3.0F); }

  protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

  @Override public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return mobInteract(player, hand); }
}
