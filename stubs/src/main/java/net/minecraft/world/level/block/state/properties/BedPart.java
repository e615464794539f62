// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level.block.state.properties;

public enum BedPart { HEAD, FOOT }
