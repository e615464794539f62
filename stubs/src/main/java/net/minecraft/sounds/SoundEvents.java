// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
  public static final SoundEvent HORSE_STEP = event("entity.horse.step");
  public static final SoundEvent PLAYER_HURT = event("entity.player.hurt");
  public static final SoundEvent PLAYER_DEATH = event("entity.player.death");

  private SoundEvents() {}

  private static SoundEvent event(String name) {
    return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
  }
}
