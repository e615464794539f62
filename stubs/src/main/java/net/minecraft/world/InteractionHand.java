// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
