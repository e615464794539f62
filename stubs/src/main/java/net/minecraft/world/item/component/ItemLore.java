// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
  public static final ItemLore EMPTY = new ItemLore(List.of());
}
