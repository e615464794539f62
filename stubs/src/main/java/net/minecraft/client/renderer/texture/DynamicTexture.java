// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

/** Uploads nothing. */
public class DynamicTexture extends AbstractTexture {
  public DynamicTexture(Supplier<String> label, NativeImage pixels) {}

  public void setPixels(NativeImage pixels) {}

  public void upload() {}
}
