/*
 * Feeds hub payloads for the astral forge and checks what its screen draws and sends. Rows show
 * section, title and hint, and hovering over a row's two item areas shows its stack or its
 * preview. An enabled row sends its command, and a disabled one sends nothing. A sub-page's return
 * button derives the forge command from the page's refresh command, an error is drawn in place,
 * and Fermer or a close payload end the forge.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** The astral forge through the start: rows with item previews, row commands, return, error and close. */
class ForgeTest extends ClientTest {
  /** The text drawn with the pointer this far into the first row, at its middle height. */
  List<String> hover(int dx) {
    // Assumes the screen's first child is the first row widget.
    AbstractWidget row = (AbstractWidget) mc.gui.screen().children().getFirst();
    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height);
    mc.gui.screen().extractRenderState(graphics, row.getX() + dx, row.getY() + row.getHeight() / 2, 0);
    return graphics.drawnText();
  }

  @Test
  void rowsShowTheirItemsAndSendTheirCommand() {
    receive("{'mode':'hub','navKey':'astral-forge','title':'Forge astrale','subtitle':'Choisis une pièce','rows':["
        + "{'section':'Armes','title':'Épée','hint':'Améliorer','command':'astral forge epee',"
        + "'stack':'{\\'id\\':\\'minecraft:iron_sword\\'}','previewStack':'{\\'id\\':\\'minecraft:diamond\\'}'},"
        + "{'title':'Bouclier','hint':'Bientôt','command':'astral forge bouclier','enabled':false}]}");
    assertInstanceOf(AstralForgeScreen.class, mc.gui.screen());
    assertTrue(HostExample.draw(mc).containsAll(List.of("Forge astrale", "Choisis une pièce", "Armes", "Épée", "Améliorer", "Bouclier")));
    // 20 px into the row hovers its stack and 60 px its preview stack, so the drawn tooltip names
    // iron_sword, then diamond.
    assertTrue(hover(20).contains("iron_sword"));
    assertTrue(hover(60).contains("diamond"));
    HostExample.press(mc, "Épée");
    HostExample.press(mc, "Bouclier");
    // The second row has enabled false, so its press adds no command.
    assertEquals(List.of("valvatra astral forge epee"), mc.getConnection().sentCommands());
  }

  @Test
  void aSubPageReturnsToTheForgeShowsErrorsAndCloses() {
    Screen before = new Screen(Component.literal("Jeu")) {};
    // A screen open before the forge, so closing can be checked against it.
    mc.gui.setScreen(before);
    String page = "{'mode':'hub','navKey':'astral-epee','title':'Épée','subtitle':'','refresh':'astral forge ouvrir 12 epee 3','rows':[]}";
    receive(page);
    // The same page arrives twice, and a single Fermer still returns to the earlier screen.
    receive(page);
    HostExample.press(mc, "Retour à la forge");
    // The return command keeps the refresh command up to the forge level, dropping the two
    // trailing words: "astral forge ouvrir 12 epee 3" gives "astral forge ouvrir 12".
    assertEquals(List.of("valvatra astral forge ouvrir 12"), mc.getConnection().sentCommands());
    receive("{'mode':'error','message':'Pas assez d’éclats'}");
    assertTrue(HostExample.draw(mc).contains("Pas assez d’éclats"));
    HostExample.press(mc, "Fermer");
    assertSame(before, mc.gui.screen());
    receive(page);
    receive("{'mode':'close'}");
    // A close payload leaves no screen at all, unlike Fermer, which goes back to the earlier one.
    assertNull(mc.gui.screen());
  }
}
