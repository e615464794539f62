// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
  public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

  /** Replaces any modifier with the same attribute and id. */
  public ItemAttributeModifiers withModifierAdded(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    ArrayList<Entry> list = new ArrayList<>();
    for (Entry e : modifiers) if (!e.attribute().equals(attribute) || !e.modifier().id().equals(modifier.id())) list.add(e);
    list.add(new Entry(attribute, modifier, slot));
    return new ItemAttributeModifiers(List.copyOf(list));
  }

  public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {}
}
