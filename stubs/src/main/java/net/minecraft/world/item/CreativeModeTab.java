// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;

public final class CreativeModeTab {
  private final Collection<ItemStack> displayItems = new ArrayList<>(), searchTabDisplayItems = new ArrayList<>();

  public Collection<ItemStack> getDisplayItems() { return displayItems; }

  public Collection<ItemStack> getSearchTabDisplayItems() { return searchTabDisplayItems; }
}
