/*
 * Adds a button to the player inventory screen that closes the container and opens SkarScreen. It
 * is enabled only while the server's command tree has a valvatra root command and the cursor
 * carries no item. The constructor and anchor place it along the inventory panel, and
 * extractContents recomputes its enabled state and draws it each frame.
 */
package fr.valvatra.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** Bouton d'accès aux menus ValvaTra depuis l'inventaire joueur, si le serveur expose la commande. */
public final class InventoryAccessButton extends Button {
    public static boolean available() {
        LocalPlayer player = Minecraft.getInstance().player;
        // The button is usable only when the server's command tree contains a valvatra root
        // command.
        return player != null && player.connection.getCommands().getRoot().getChild("valvatra") != null;
    }

    public InventoryAccessButton(int left, int top, int panelWidth, int panelHeight, boolean creative) {
        // In creative mode the button sits 50 pixels above the panel and is 16 high; otherwise it
        // sits 2 pixels below the panel and is 20 high. Either way it spans the panel width minus
        // 8 pixels on each side.
        super(left + 8, creative ? top - 50 : top + panelHeight + 2, panelWidth - 16,
                creative ? 16 : 20, Component.literal("Espace ValvaTra"), button -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    // Does nothing when there is no player or an item is on the cursor; otherwise
                    // the container is closed before the new screen, built around a fresh
                    // InventoryScreen, is set.
                    if (minecraft.player != null && minecraft.player.containerMenu.getCarried().isEmpty()) {
                        minecraft.player.closeContainer();
                        minecraft.gui.setScreen(new SkarScreen(new InventoryScreen(minecraft.player)));
                    }
                }, Button.DEFAULT_NARRATION);
        setTooltip(Tooltip.create(Component.literal(
                "Ouvrir tes menus ValvaTra. Range d'abord l'objet tenu avec la souris.")));
    }

    /**
     * Repeats the constructor's placement rules, so the two must change together.
     */
    public void anchor(int left, int top, int panelHeight, boolean creative) {
        setX(left + 8);
        setY(creative ? top - 50 : top + panelHeight + 2);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        Minecraft minecraft = Minecraft.getInstance();
        // Désactivé tant qu'un objet est tenu au curseur.
        active = available() && minecraft.player.containerMenu.getCarried().isEmpty();
        PixelSkin.button(g, getX(), getY(), getWidth(), getHeight(), active, isHoveredOrFocused(), false, false);
        // Centres the label horizontally by its measured width and vertically assuming a 9-pixel
        // line.
        g.text(minecraft.font, getMessage(), getX() + (getWidth() - minecraft.font.width(getMessage())) / 2,
                getY() + (getHeight() - 9) / 2, PixelSkin.label(active, false), false);
    }
}
