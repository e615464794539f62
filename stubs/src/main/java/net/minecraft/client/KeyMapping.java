// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
  private final String name;
  protected InputConstants.Key key;
  private boolean down;
  private int clickCount;

  public KeyMapping(String name, int keyCode, Category category) {
    this.name = name;
    this.key = keyCode < 0 ? InputConstants.UNKNOWN : new InputConstants.Key(InputConstants.Type.KEYBOARD, keyCode);
  }

  public String getName() {
    return name;
  }

  public boolean isUnbound() {
    return key.getValue() < 0;
  }

  public boolean isDown() {
    return down;
  }

  // Set by the host or a test: a press counts one click.
  public void setDown(boolean value) {
    if (value && !down) clickCount++;
    down = value;
  }

  // Set by the host when the player binds the key (options.txt or the controls screen).
  public void setKey(InputConstants.Key key) {
    this.key = key;
  }

  public boolean consumeClick() {
    if (clickCount == 0) return false;
    clickCount--;
    return true;
  }

  public boolean matches(KeyEvent event) {
    return !isUnbound() && key.getValue() == event.key();
  }

  public Component getTranslatedKeyMessage() {
    int value = key.getValue();
    // The game names the key, such as Tab; this gives the printable character or Key plus code.
    return Component.literal(value < 0 ? "Not bound" : value > 32 && value < 127 ? String.valueOf((char) value) : "Key " + value);
  }

  public record Category(Identifier id) {
    public static final Category MULTIPLAYER = register(Identifier.withDefaultNamespace("multiplayer"));

    public static Category register(Identifier id) {
      return new Category(id);
    }
  }
}
