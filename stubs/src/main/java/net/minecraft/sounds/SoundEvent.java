// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
  public static SoundEvent createVariableRangeEvent(Identifier location) {
    return new SoundEvent(location, Optional.empty());
  }
}
