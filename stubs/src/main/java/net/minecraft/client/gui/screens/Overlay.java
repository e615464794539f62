// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
