/*
 * An EditBox drawn on a themed card: the native field is placed 5 pixels in from the sides and 4
 * from the top and bottom of the requested rectangle, and rendering draws the card over the whole
 * rectangle before the native text and cursor.
 */
package fr.valvatra.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Saisie impériale tout en conservant la logique native d'EditBox. */
class RoyalEditBox extends EditBox
{
    RoyalEditBox(Font font, int x, int y, int w, int h, Component label)
    {
        // Example: a requested 100×20 box gives a 90×12 native field at (x + 5, y + 4).
        super(font, x + 5, y + 4, w - 10, h - 8, label);
        setBordered(false);
        setTextShadow(false);
        setTextColor(RoyalTheme.INK);
        setTextColorUneditable(RoyalTheme.DISABLED);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt)
    {
        // getX and getY return the inset field position, so the offsets rebuild the outer
        // rectangle; focus highlights the card.
        RoyalSurface.card(g, getX() - 5, getY() - 4, getWidth() + 10,
                getHeight() + 8, isFocused(), false, active);
        super.extractWidgetRenderState(g, mx, my, dt);
    }
}
