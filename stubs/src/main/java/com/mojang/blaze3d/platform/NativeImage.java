// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
  private final int width;
  private final int height;
  private final int[] pixels;

  public NativeImage(int width, int height, boolean clear) {
    this.width = width;
    this.height = height;
    this.pixels = new int[width * height];
  }

  public static NativeImage read(InputStream in) throws IOException {
    BufferedImage image = ImageIO.read(in);
    if (image == null) throw new IOException("Unreadable image");
    NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
    for (int y = 0; y < result.height; y++)
      for (int x = 0; x < result.width; x++) result.setPixel(x, y, image.getRGB(x, y));
    return result;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public void setPixel(int x, int y, int argb) {
    pixels[y * width + x] = argb;
  }

  /**
   * This stub does nothing here, unlike the game's NativeImage, which frees its native pixel
   * memory on close.
   */
  @Override
  public void close() {
  }
}
