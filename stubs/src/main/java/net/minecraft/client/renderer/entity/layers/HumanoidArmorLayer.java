// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
    extends RenderLayer<S, M> {
  /**
   * Ignores the models here; the engine draws armour with them.
   */
  public HumanoidArmorLayer(RenderLayerParent<S, M> parent, ArmorModelSet<A> models, EquipmentLayerRenderer equipment) {
    super(parent);
  }

  /** Armour is drawn for a stack equippable in that slot. */
  public static boolean shouldRender(ItemStack stack, EquipmentSlot slot) {
    Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
    return equippable != null && equippable.slot() == slot;
  }
}
