// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip) {
  public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
