// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends EntityRenderState {
  public ItemStack headEquipment = ItemStack.EMPTY;
  public ItemStack chestEquipment = ItemStack.EMPTY;
  public ItemStack legsEquipment = ItemStack.EMPTY;
  public ItemStack feetEquipment = ItemStack.EMPTY;
}
