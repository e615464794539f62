// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.network.chat;

public interface ClickEvent {
  record CopyToClipboard(String value) implements ClickEvent {}
}
