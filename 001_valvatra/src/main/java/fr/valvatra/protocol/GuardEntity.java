/*
 * A Zombie subclass whose targeting, damage reactions, death and persistence are handed to public
 * hook fields that the plugin replaces after construction. On the server, each AI tick runs
 * boundaryCheck, drops any current target that canAttack rejects, runs the normal zombie step,
 * then runs checkpoint. Melee hits pass through canAttack a second time, and damage from a living
 * source is reported to assaulted. When the game asks whether to save it with its chunk, the
 * entity runs checkpoint and answers no; removal also runs checkpoint.
 */
package fr.valvatra.protocol;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Zombie-based guard whose combat and lifecycle are driven by hooks installed by the plugin.
 */
public class GuardEntity extends Zombie {
	/** Predicate installed by the plugin. By default every living target is refused. */
	public java.util.function.Predicate<LivingEntity> authorizedTarget = target -> false;
	/**
	 * Called with the living source of the damage, and only when the hit actually landed.
	 */
	public java.util.function.Consumer<LivingEntity> assaulted = target -> {};
	/**
	 * Default no-op hooks; checkpoint fires on every server tick, on every save query and on
	 * removal, so it runs very often.
	 */
	public Runnable checkpoint = () -> {}, died = () -> {}, boundaryCheck = () -> {};

	public GuardEntity(EntityType<? extends Zombie> type, Level level) {
		super(type, level);
		// The entity never despawns, never picks up items and drops no experience.
		setPersistenceRequired(); setCanPickUpLoot(false); skipDropExperience();
	}

	/**
	 * Replaces the zombie goal set without calling super, so no target-selection goals are
	 * registered; a target must come from outside and still pass canAttack.
	 */
	@Override protected void registerGoals() {
		this.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
		this.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.1, true));
		this.goalSelector.addGoal(5, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 8));
		this.goalSelector.addGoal(6, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
	}

	public boolean canAttack(LivingEntity target) {
		// Only targets accepted by the plugin-installed predicate can pass.
		return target != null && target.isAlive() && authorizedTarget.test(target);
	}
	@Override public void aiStep() {
		if (!this.level().isClientSide()) {
			boundaryCheck.run();
			// Rechecking every tick means a change in the predicate takes effect on the next tick,
			// and stopping navigation keeps the guard from walking on toward the dropped target.
			if (this.getTarget() != null && !canAttack(this.getTarget())) { this.setTarget(null); this.getNavigation().stop(); }
		}
		super.aiStep();
		// Runs after the vanilla step so the hook sees the position after this tick's movement.
		if (!this.level().isClientSide()) checkpoint.run();
	}
	@Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		boolean hurt = super.hurtServer(level, source, amount);
		if (hurt && source.getEntity() instanceof LivingEntity attacker) assaulted.accept(attacker);
		return hurt;
	}
	/**
	 * Final gate at impact, so a target that stopped being authorised while the attack goal was
	 * running is not hit.
	 */
	@Override public boolean doHurtTarget(ServerLevel level, net.minecraft.world.entity.Entity target) { return target instanceof LivingEntity living && canAttack(living) && super.doHurtTarget(level, target); }

	@Override protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {}
	@Override public void die(DamageSource source) { died.run(); super.die(source); }
	@Override protected boolean isSunSensitive() { return false; }
	@Override protected boolean convertsInWater() { return false; }
	@Override public boolean removeWhenFarAway(double distanceSq) { return false; }
	@Override public boolean shouldBeSaved() {
		// Runs the checkpoint hook instead of letting the entity be saved with the chunk.
		if (!this.level().isClientSide()) checkpoint.run();
		return false;
	}
	/**
	 * checkpoint is a public field, so the null check keeps removal working if it has been
	 * cleared.
	 */
	@Override public void remove(RemovalReason reason) { if (!this.level().isClientSide() && checkpoint != null) checkpoint.run(); super.remove(reason); }
	@Override public boolean canUsePortal(boolean creativeOnly) { return false; }
	@Override protected SoundEvent getAmbientSound() { return null; }
	@Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PLAYER_HURT; }
	@Override protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }
}
