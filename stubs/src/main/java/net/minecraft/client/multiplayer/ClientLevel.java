// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** The client's copy of the overworld. */
public class ClientLevel extends Level {
  public static final Component DEFAULT_QUIT_MESSAGE = Component.literal("Saving and quitting...");
  private final ClientChunkCache chunks = new ClientChunkCache();

  public ClientLevel() { super(OVERWORLD, true); }

  public ClientChunkCache getChunkSource() { return chunks; }
}
