// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.sounds;

import net.minecraft.sounds.Music;

/** Keeps the track that plays; no sound is made. */
public class MusicManager {
  private Music playing;

  public void startPlaying(Music music) {
    playing = music;
  }

  public void stopPlaying() {
    playing = null;
  }

  public Music playing() {
    return playing;
  }
}
