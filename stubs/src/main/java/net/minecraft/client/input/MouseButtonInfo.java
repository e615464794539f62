// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
