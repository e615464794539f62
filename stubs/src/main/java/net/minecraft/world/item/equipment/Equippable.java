// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot) {}
