// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The server's overworld. */
public class ServerLevel extends Level {
  public ServerLevel() { super(OVERWORLD, false); }

  /**
   * Does nothing here; the game sends the sound to nearby players.
   */
  public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
