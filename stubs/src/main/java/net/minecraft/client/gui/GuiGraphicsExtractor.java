// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

// Keeps the text it is asked to draw, tooltips included, with its colour, and the textures it is asked to blit;
// shapes and textures draw nothing.
public final class GuiGraphicsExtractor {
  private final int width;
  private final int height;
  private final Matrix3x2fStack pose = new Matrix3x2fStack(64);
  private final List<String> drawn = new ArrayList<>();
  private final Map<String, Integer> colors = new HashMap<>();
  private final List<Identifier> textures = new ArrayList<>();

  public GuiGraphicsExtractor(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public List<String> drawnText() {
    return drawn;
  }

  /** The colour of the last text drawn with these words, or null. */
  public Integer drawnColor(String text) {
    return colors.get(text);
  }

  public List<Identifier> drawnTextures() {
    return textures;
  }

  private void text(String text, int color) {
    drawn.add(text);
    colors.put(text, color);
  }

  public int guiWidth() {
    return width;
  }

  public int guiHeight() {
    return height;
  }

  public Matrix3x2fStack pose() {
    return pose;
  }

  public void nextStratum() {
  }

  public void enableScissor(int x0, int y0, int x1, int y1) {
  }

  public void disableScissor() {
  }

  public void fill(int x0, int y0, int x1, int y1, int color) {
  }

  public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
  }

  public void horizontalLine(int x0, int x1, int y, int color) {
  }

  public void outline(int x, int y, int width, int height, int color) {
  }

  public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
    textures.add(texture);
  }

  public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
      int textureWidth, int textureHeight) {
    textures.add(texture);
  }

  public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
      int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
    textures.add(texture);
  }

  /**
   * Draws and records nothing, so sprites never appear in drawnTextures, while the game draws the
   * sprite.
   */
  public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
  }

  public void item(ItemStack stack, int x, int y) {
  }

  public void itemDecorations(Font font, ItemStack stack, int x, int y) {
  }

  public void itemDecorations(Font font, ItemStack stack, int x, int y, String count) {
  }

  public void text(Font font, String text, int x, int y, int color, boolean shadow) {
    text(text, color);
  }

  public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
    text(text.getString(), color);
  }

  public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
    text(Font.plain(text), color);
  }

  public void centeredText(Font font, String text, int x, int y, int color) {
    text(text, color);
  }

  public void centeredText(Font font, Component text, int x, int y, int color) {
    text(text.getString(), color);
  }

  public void setTooltipForNextFrame(Component text, int x, int y) {
    // Every tooltip's text is appended at once and gets no colour entry, whereas the game keeps
    // one deferred tooltip per frame and draws it after everything else.
    drawn.add(text.getString());
  }

  public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
    drawn.add(text.getString());
  }

  public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
    drawn.add(stack.getHoverName().getString());
  }

  public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
    for (Component line : lines) drawn.add(line.getString());
  }

  public ActiveTextCollector textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
    // Text sent to the collector is recorded without a colour, so drawnColor gives null for it
    // unless the same words were also drawn through a text method.
    return text -> drawn.add(text.getString());
  }

  public enum HoveredTextEffects { NONE, TOOLTIP_AND_CURSOR }
}
