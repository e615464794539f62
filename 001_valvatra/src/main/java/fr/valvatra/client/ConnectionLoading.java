/*
 * Draws a custom connection-loading backdrop: a dark fill, the loading artwork cropped to cover
 * the whole GUI, and LoadingDesign's waiting overlay with the stage text and cancel flag.
 * positionCancel moves the screen's widgets, and omitVanillaStatus takes the place of the vanilla
 * status text.
 */
package fr.valvatra.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

public final class ConnectionLoading {
    private static final Identifier ART = Identifier.fromNamespaceAndPath("valvatra", "textures/gui/loading-world.png");

    private ConnectionLoading() {
    }

    public static void render(GuiGraphicsExtractor graphics, Component stage, boolean cancel) {
        graphics.nextStratum();
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        graphics.fill(0, 0, width, height, 0xff080b0e);
        var crop = LoadingDesign.cover(width, height);
        // The artwork's pixel size is LoadingDesign.ART_W by ART_H; cover picks the region that fills
        // the screen without distortion.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ART, 0, 0, crop.x(), crop.y(), width, height, crop.width(), crop.height(), LoadingDesign.ART_W, LoadingDesign.ART_H, 0xffffffff);
        // Only the stage's plain string is passed, so its styling is dropped.
        LoadingDesign.drawWaiting(graphics::fill, width, height, stage.getString(), Util.getMillis(), cancel);
    }

    /**
     * Moves every widget child to the bottom centre, 28 pixels above the lower edge. Both
     * coordinates are clamped at 0 for very small screens.
     */
    public static void positionCancel(Screen screen) {
        for (GuiEventListener child : screen.children()) if (child instanceof AbstractWidget widget) {
            widget.setY(Math.max(0, screen.height - 28));
            widget.setX(Math.max(0, (screen.width - widget.getWidth()) / 2));
        }
    }

    // Draws nothing, so the vanilla status text stays hidden.
    public static void omitVanillaStatus(GuiGraphicsExtractor graphics, Font font, Component status, int x, int y, int color) {
    }
}
