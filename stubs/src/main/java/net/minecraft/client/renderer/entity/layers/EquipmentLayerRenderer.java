// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity.layers;

public class EquipmentLayerRenderer {}
