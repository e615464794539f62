// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
  public static final DataComponentType<CustomData> CUSTOM_DATA = type("custom_data");
  public static final DataComponentType<Integer> MAX_STACK_SIZE = type("max_stack_size");
  public static final DataComponentType<Component> CUSTOM_NAME = type("custom_name");
  public static final DataComponentType<Component> ITEM_NAME = type("item_name");
  public static final DataComponentType<Identifier> ITEM_MODEL = type("item_model");
  public static final DataComponentType<ItemLore> LORE = type("lore");
  public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = type("tooltip_display");
  public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = type("enchantment_glint_override");
  public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = type("attribute_modifiers");
  public static final DataComponentType<Equippable> EQUIPPABLE = type("equippable");
  public static final DataComponentType<Unit> GLIDER = type("glider");

  private DataComponents() {}

  /**
   * Unlike the engine, these types are not registered and carry no codec, so only identity and the
   * printed name are kept here.
   */
  private static <T> DataComponentType<T> type(String name) {
    return new DataComponentType<>() {
      @Override public String toString() { return "minecraft:" + name; }
    };
  }
}
