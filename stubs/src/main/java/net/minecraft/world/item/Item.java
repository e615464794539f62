// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;

public class Item implements ItemLike {
  /** Default components of every stack of this item. */
  final Map<DataComponentType<?>, Object> components;

  public Item(Properties properties) {
    HashMap<DataComponentType<?>, Object> map = new HashMap<>(properties.components);
    // The id gives the default name, as the engine does with its translation key.
    if (properties.id != null) map.putIfAbsent(DataComponents.ITEM_NAME, Component.literal(properties.id.identifier().getPath()));
    components = Map.copyOf(map);
  }

  @Override public Item asItem() { return this; }

  public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

  public static class Properties {
    private final Map<DataComponentType<?>, Object> components = new HashMap<>(Map.of(DataComponents.MAX_STACK_SIZE, 64));
    private ResourceKey<Item> id;

    public <T> Properties component(DataComponentType<T> type, T value) {
      if (value == null) components.remove(type); else components.put(type, value);
      return this;
    }

    public Properties setId(ResourceKey<Item> id) {
      this.id = id;
      return this;
    }

    public Properties stacksTo(int size) { return component(DataComponents.MAX_STACK_SIZE, size); }

    /**
     * Ignored here; the engine sets a rarity component.
     */
    public Properties rarity(Rarity rarity) { return this; }

    /** Damageable items stack to 1. */
    public Properties durability(int durability) { return stacksTo(1); }

    /**
     * Ignored here; the engine adds a component that keeps the item from burning.
     */
    public Properties fireResistant() { return this; }

    /**
     * Gives only stack size 1 and the slot; the engine also sets maximum damage and armour
     * attributes.
     */
    public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
      return durability(type.getDurability(material.durability())).component(DataComponents.EQUIPPABLE, new Equippable(type.getSlot()));
    }
  }
}
