// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
  public float ageInTicks;
  public int lightCoords;
  public int outlineColor;
}
