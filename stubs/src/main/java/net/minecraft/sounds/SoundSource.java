// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.sounds;

public enum SoundSource { NEUTRAL, VOICE }
