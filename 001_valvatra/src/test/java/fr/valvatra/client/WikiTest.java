/*
 * Walks one path through WikiScreen, starting from a bank transfer page with both of its fields
 * filled. The index spans two pages, and each topic has its own pages. Escape goes back from a
 * topic to the index, on the page where the index was left. Retour au menu restores the very same
 * page object with the typed values intact.
 */
package fr.valvatra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.valvatra.protocol.CivicPayload;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wiki (WikiScreen): its index of topics over two pages, each topic's pages, and the way back. */
class WikiTest {
  @TempDir Path game;

  /**
   * Collects the value of each text field on the current screen, in child order.
   */
  static List<String> fields(Minecraft mc) {
    return mc.gui.screen().children().stream().filter(EditBox.class::isInstance).map(box -> ((EditBox) box).getValue()).toList();
  }

  @Test
  void pageWikiButtonOpensTopicsAndReturnsWithFieldsKept() {
    Minecraft mc = HostExample.client(game);
    // A bankTransfer payload opens a civic page with two fields and a Wiki button.
    ValvatraClient.payload(mc.getConnection(), new CivicPayload("{\"mode\":\"bankTransfer\"}"));
    CivicScreen page = assertInstanceOf(CivicScreen.class, mc.gui.screen());
    mc.gui.screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
        .forEach(box -> box.setValue(box.getY() < mc.gui.height / 2 ? "Bertille" : "250"));
    HostExample.press(mc, "Wiki");
    assertInstanceOf(WikiScreen.class, mc.gui.screen());
    List<String> index = HostExample.draw(mc);
    // Java et Bedrock lies on the second index page, so it must be absent from the first.
    assertTrue(index.containsAll(List.of("Wiki ValvaTra", "Bien débuter", "Amis et groupes", "1 / 2", "Retour au menu")) && !index.contains("Java et Bedrock"), index.toString());
    // "Précédent" does nothing on the first page.
    HostExample.press(mc, "Précédent");
    assertTrue(HostExample.draw(mc).contains("1 / 2"));
    HostExample.press(mc, "Suivant");
    assertTrue(HostExample.draw(mc).containsAll(List.of("Commerce et ventes", "Java et Bedrock", "2 / 2")));

    HostExample.press(mc, "Java et Bedrock");
    List<String> topic = HostExample.draw(mc);
    // The topic's title is drawn first, followed by the first wrapped line of its text.
    assertEquals(List.of("Java et Bedrock", "Le launcher ValvaTra installe le client Java adapté et"), topic.subList(0, 2));
    assertTrue(topic.containsAll(List.of("1 / 2", "Sommaire du Wiki")), topic.toString());
    HostExample.press(mc, "Suivant");
    assertTrue(HostExample.draw(mc).contains("2 / 2"));
    // Escape leaves the topic for the index, on the page it was left.
    mc.gui.screen().keyPressed(new KeyEvent(256, 0, 0));
    assertTrue(HostExample.draw(mc).containsAll(List.of("Java et Bedrock", "2 / 2", "Retour au menu")));

    HostExample.press(mc, "Retour au menu");
    // The original CivicScreen instance comes back, so its fields still hold Bertille and 250
    // instead of starting empty.
    assertEquals(page, mc.gui.screen());
    assertEquals(List.of("Bertille", "250"), fields(mc));
  }
}
