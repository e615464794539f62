// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing. */
public class SoundManager {
  public void play(SoundInstance sound) {}

  public void stop(SoundInstance sound) {}
}
