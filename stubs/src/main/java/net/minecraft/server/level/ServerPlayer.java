// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;

/** A player seen by the server; keeps the overlay messages sent to it. */
public class ServerPlayer extends Player {
  private final List<Component> overlayMessages = new ArrayList<>();
  private Input lastClientInput = Input.EMPTY;
  private int containerCounter;

  public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

  public Input getLastClientInput() { return lastClientInput; }

  public void setLastClientInput(Input input) { lastClientInput = input; }

  /** Opens the provider's menu under the next container id. */
  public OptionalInt openMenu(MenuProvider provider) {
    containerCounter = containerCounter % 100 + 1;
    // Unlike the game, closes no open menu and tells no client.
    containerMenu = provider.createMenu(containerCounter, getInventory(), this);
    return OptionalInt.of(containerCounter);
  }

  public void sendOverlayMessage(Component message) { overlayMessages.add(message); }

  public List<Component> overlayMessages() { return overlayMessages; }
}
