package fr.valvatra.protocol;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Guard variant that players can talk to. */
public final class ResidentEntity extends GuardEntity {
	/** Dialogue callback supplied by the plugin, run on main-hand interaction on the server. */
	public java.util.function.Consumer<Player> conversation = player -> {};
	public ResidentEntity(EntityType<? extends Zombie> type, Level level) { super(type, level); }

	@Override
	public boolean canAttack(LivingEntity target) {
		// Keeps exactly the guard's targeting rules.
		return super.canAttack(target);
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// The off hand and the client never trigger the dialogue, so one click runs it once.
		// SUCCESS is still returned for every hand and side.
		if (!this.level().isClientSide() && hand == InteractionHand.MAIN_HAND) conversation.accept(player);
		return InteractionResult.SUCCESS;
	}
}
