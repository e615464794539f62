// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public record ItemStackWithSlot(int slot, ItemStack stack) {}
