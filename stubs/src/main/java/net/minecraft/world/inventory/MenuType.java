// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
  public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>();
  public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>();
  public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>();

  private MenuType() {}
}
