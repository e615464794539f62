// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Makes no sound; keeps the sounds playing. */
public class SoundManager {
  private final List<SoundInstance> playing = new ArrayList<>();

  public void play(SoundInstance sound) { playing.add(sound); }

  public void stop(SoundInstance sound) { playing.remove(sound); }

  public List<SoundInstance> playing() { return playing; }
}
