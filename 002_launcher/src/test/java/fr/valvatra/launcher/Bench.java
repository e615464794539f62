/*
 * Builds a throwaway install root whose preferences select one server, constructs the launcher on
 * the Swing event thread with a fixed 1440×900 surface, and offers helpers to drive it. edt is the
 * shared funnel: run, await, click and paint go through it, so launcher state is read and changed
 * on the event thread. A failure thrown there comes back as the same exception on the test thread.
 */
package fr.valvatra.launcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/** Test bench: a root whose preferences select a local game server, the launcher built headless as its render mode builds it, and Swing helpers. */
final class Bench {
  static Path root(Path dir, String address) throws Exception {
    Files.createDirectories(dir.resolve("runtime/launcher"));
    Files.writeString(dir.resolve("runtime/launcher/preferences.properties"), "nickname=Aventurier\ncount=1\nselected=0\nserver.0.name=Local\nserver.0.address=" + address + "\n");
    return dir;
  }

  static Launcher launcher(Path root) throws Exception {
    // The root is passed as a JVM-wide system property, so each launcher built later in the same
    // JVM overwrites the previous value.
    System.setProperty("valvatra.root", root.toString());
    // Building, loading, sizing and laying out happen in one event-thread call, so the surface
    // already has its 1440×900 layout, without any window, before a test searches it.
    return edt(() -> { Launcher app = new Launcher(); app.load(); app.surface = new Launcher.Surface(app); app.surface.setSize(1440, 900); app.surface.doLayout(); return app; });
  }

  static <T> T edt(Callable<T> action) throws Exception {
    AtomicReference<T> result = new AtomicReference<>(); AtomicReference<Exception> failure = new AtomicReference<>();
    // invokeAndWait blocks until the action has run; only Exception is captured, so an Error
    // thrown there reaches the caller wrapped in InvocationTargetException.
    SwingUtilities.invokeAndWait(() -> { try { result.set(action.call()); } catch (Exception e) { failure.set(e); } });
    // Rethrowing the original exception keeps its type, which lets assertThrows match, e.g.
    // HeadlessException in LinksTest.
    if (failure.get() != null) throw failure.get();
    return result.get();
  }

  static void run(Runnable action) throws Exception { edt(() -> { action.run(); return null; }); }

  static void await(BooleanSupplier condition) throws Exception {
    // Evaluates the condition on the event thread about every 20 ms, for up to 15 seconds.
    for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(20)) if (edt(condition::getAsBoolean)) return;
    fail("Condition non atteinte");
  }

  @SuppressWarnings("unchecked")
  static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
    for (Component component : container.getComponents()) {
      // The search is depth-first, testing a component before its children, and returns the first
      // match. The cast follows the isInstance check.
      if (type.isInstance(component) && test.test((T) component)) return (T) component;
      if (component instanceof Container child) { T found = find(child, type, test); if (found != null) return found; }
    }
    // null when nothing matches, so click then fails with a NullPointerException from doClick.
    return null;
  }

  static void click(Container container, String text) throws Exception {
    run(() -> find(container, AbstractButton.class, button -> button.getText().equals(text)).doClick());
  }

  /**
   * false until a menu has been opened, since shade is null before that.
   */
  static boolean shows(Launcher app, String text) { return app.menus.shade != null && find(app.menus.shade, JLabel.class, label -> label.getText().equals(text)) != null; }

  /**
   * Reads the feedback's tooltip, not its text.
   */
  static String notice(Launcher app) { return app.menus.feedback == null ? null : app.menus.feedback.getToolTipText(); }

  static BufferedImage paint(Component component) throws Exception {
    // Draws into an ARGB image the size of the component. BufferedImage throws
    // IllegalArgumentException if either side is zero.
    return edt(() -> { BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_ARGB); var g = image.createGraphics(); component.printAll(g); g.dispose(); return image; });
  }
}
