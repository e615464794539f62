// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public final class PlayerTeam {
  private final String name;
  private Component playerPrefix = Component.empty();

  public PlayerTeam(String name) { this.name = name; }

  public Component getPlayerPrefix() { return playerPrefix; }

  /**
   * The game stores an empty component for null and notifies the scoreboard; this stub does
   * neither.
   */
  public void setPlayerPrefix(Component prefix) { playerPrefix = prefix; }
}
