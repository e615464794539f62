// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

/** Plays nothing. */
public class MusicManager {
  public void startPlaying(Music music) {}

  public void stopPlaying() {}
}
