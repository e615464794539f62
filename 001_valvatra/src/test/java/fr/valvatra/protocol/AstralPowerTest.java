/*
 * Checks how an astral power is put on an item stack, read back and carried from one stack to
 * another. apply leaves its input untouched and returns a marked copy whose lore gains two lines
 * and whose glint is forced on. It refuses a second power, an empty stack, and Vitality on
 * anything but a chestplate. inherit writes the input's power onto the given result and returns
 * that same instance.
 */
package fr.valvatra.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.AstralPower.Type;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import org.junit.jupiter.api.Test;

class AstralPowerTest {
  /**
   * Plain text of each lore line; a stack without lore gives an empty list.
   */
  private static List<String> lore(ItemStack stack) {
    return stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines().stream().map(Component::getString).toList();
  }

  @Test
  void applyMarksACopyOnce() {
    ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
    pickaxe.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Forgée au village"))));
    ItemStack marked = AstralPower.apply(pickaxe, Type.PROSPECTION);
    // The original pickaxe still has no power after apply.
    assertNull(AstralPower.get(pickaxe));
    assertEquals(Type.PROSPECTION, AstralPower.get(marked));
    // Existing lore stays first, followed by the power name and then its description.
    assertEquals(List.of("Forgée au village", "Pouvoir astral : Prospection", Type.PROSPECTION.description), lore(marked));
    assertEquals(Boolean.TRUE, marked.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
    // refreshLore on a stack that is already marked must not add the lines again, so the count
    // stays at 3.
    AstralPower.refreshLore(marked);
    assertEquals(3, lore(marked).size());

    var e = assertThrows(IllegalArgumentException.class, () -> AstralPower.apply(marked, Type.CAPTURE));
    assertEquals("Un seul pouvoir astral par objet.", e.getMessage());
    // An empty stack is refused as well; only the exception type is checked.
    assertThrows(IllegalArgumentException.class, () -> AstralPower.apply(ItemStack.EMPTY, Type.CAPTURE));
    e = assertThrows(IllegalArgumentException.class, () -> AstralPower.apply(pickaxe, Type.VITALITY));
    assertEquals("Vitalité s'applique à un plastron.", e.getMessage());
  }

  @Test
  void vitalityAddsOneHeartOnTheChest() {
    ItemStack chest = AstralPower.apply(new ItemStack(Items.VANADINITE_CHESTPLATE), Type.VITALITY);
    AstralPower.refreshLore(chest);
    // Adding 2.0 max health on the chest slot group is the one heart of the test name, since
    // health counts two points per heart. The list must hold this single entry even after
    // refreshLore.
    var entry = new ItemAttributeModifiers.Entry(Attributes.MAX_HEALTH,
        new AttributeModifier(AstralPower.VITALITY_MODIFIER, 2.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST);
    assertEquals(List.of(entry), chest.get(DataComponents.ATTRIBUTE_MODIFIERS).modifiers());
  }

  @Test
  void inheritCarriesThePowerOver() {
    ItemStack input = AstralPower.apply(new ItemStack(Items.IRON_PICKAXE), Type.CAPTURE);
    ItemStack result = new ItemStack(Items.IRON_PICKAXE);
    assertSame(result, AstralPower.inherit(result, input));
    assertEquals(Type.CAPTURE, AstralPower.get(result));
    // A second inherit with the same power is accepted, and the lore carries the power line.
    assertTrue(lore(AstralPower.inherit(result, input)).contains("Pouvoir astral : Capture des âmes"));
    ItemStack plain = new ItemStack(Items.IRON_PICKAXE);
    // With an unmarked input, the result stays without a power.
    assertNull(AstralPower.get(AstralPower.inherit(plain, new ItemStack(Items.IRON_PICKAXE))));
    ItemStack other = AstralPower.apply(new ItemStack(Items.IRON_PICKAXE), Type.PROSPECTION);
    assertThrows(IllegalArgumentException.class, () -> AstralPower.inherit(other, input));
    ItemStack vitality = AstralPower.apply(new ItemStack(Items.VOLCANIC_CHESTPLATE), Type.VITALITY);
    // The inherit refusal has its own message, separate from apply's chestplate message.
    var e = assertThrows(IllegalArgumentException.class, () -> AstralPower.inherit(plain, vitality));
    assertEquals("Vitalité nécessite un plastron.", e.getMessage());
  }
}
