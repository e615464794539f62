// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

// Text is typed and deleted at the end of the value.
public class EditBox extends AbstractWidget {
  private final Font font;
  private final List<TextFormatter> formatters = new ArrayList<>();
  private String value = "";
  private int maxLength = 32;
  private boolean editable = true;
  private boolean bordered = true;
  private boolean textShadow = true;
  private int textColor = 0xFFE0E0E0;
  private int textColorUneditable = 0xFF707070;
  private Component hint;
  private Consumer<String> responder;

  public EditBox(Font font, int x, int y, int width, int height, Component message) {
    super(x, y, width, height, message);
    this.font = font;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String text) {
    value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    changed();
  }

  public void setMaxLength(int length) {
    maxLength = length;
    if (value.length() > length) {
      value = value.substring(0, length);
      changed();
    }
  }

  public void insertText(String text) {
    if (!editable) return;
    // Typed text is not filtered here, whereas the game strips disallowed characters, such as
    // control characters, before inserting it.
    String typed = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
    if (typed.isEmpty()) return;
    value += typed;
    changed();
  }

  // Backspace removes the last character while the box is focused and editable.
  @Override
  public boolean keyPressed(KeyEvent event) {
    if (!visible || !isFocused() || !editable || event.key() != 259) return false;
    if (!value.isEmpty()) {
      value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
      changed();
    }
    return true;
  }

  private void changed() {
    if (responder != null) responder.accept(value);
  }

  public void setResponder(Consumer<String> value) {
    responder = value;
  }

  public void addFormatter(TextFormatter formatter) {
    formatters.add(formatter);
  }

  public void setEditable(boolean value) {
    editable = value;
  }

  public void setHint(Component value) {
    hint = value;
  }

  public void setBordered(boolean value) {
    bordered = value;
  }

  public void setTextShadow(boolean value) {
    textShadow = value;
  }

  public void setTextColor(int color) {
    textColor = color;
  }

  public void setTextColorUneditable(int color) {
    textColorUneditable = color;
  }

  @Override
  public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    int x = getX() + (bordered ? 4 : 0);
    int y = getY() + (getHeight() - 8) / 2;
    if (value.isEmpty() && hint != null && !isFocused()) {
      graphics.text(font, hint, x, y, textColorUneditable, textShadow);
      return;
    }
    // Only the first formatter is used and a null result is not replaced, whereas the game tries
    // the formatters in order and takes the first non-null result.
    FormattedCharSequence text = formatters.isEmpty() ? FormattedCharSequence.forward(value, Style.EMPTY)
        : formatters.get(0).format(value, 0);
    graphics.text(font, text, x, y, editable ? textColor : textColorUneditable, textShadow);
  }

  public interface TextFormatter {
    FormattedCharSequence format(String text, int firstCharacter);
  }
}
