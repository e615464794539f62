// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Keeps only the sound location; unlike the game's class, every other constructor argument is
 * ignored.
 */
public class SimpleSoundInstance implements SoundInstance {
  private final Identifier location;

  public SimpleSoundInstance(Identifier location, SoundSource source, float volume, float pitch, RandomSource random,
      boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z, boolean relative) {
    this.location = location;
  }

  public Identifier getIdentifier() { return location; }
}
