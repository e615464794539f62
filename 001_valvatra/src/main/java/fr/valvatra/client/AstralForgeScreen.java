/*
 * Shows a scrollable panel of cards built from a JSON message, where pressing a card sends that
 * row's "command" back as a "valvatra" command. receive routes each incoming message: error text
 * goes to the open panel, "close" dismisses it, and hub messages whose navKey starts with
 * "astral-" open a new panel. init lays out the cards from the "rows" array and positions them
 * using the shared scroll offset. extractRenderState draws the frame, subtitle, section labels and
 * scrollbar around those card widgets. Scrolling changes the offset and calls rebuildWidgets,
 * which runs init again so the cards move.
 */
package fr.valvatra.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class AstralForgeScreen extends Screen {
	private final JsonObject data;
	private final Screen parent;
	private final List<ForgeRow> cards = new ArrayList<>();
	private int x;
	private int y;
	private int w;
	private int h;
	private int scroll;
	private int contentHeight;
	private String feedback = "";

	/**
	 * Returns true only when the message was handled here. The "error" and "close" modes act only
	 * while a forge panel is already open; otherwise they fall through and return false.
	 */
	public static boolean receive(String json) {
		JsonObject object = JsonParser.parseString(json).getAsJsonObject();
		Minecraft client = Minecraft.getInstance();
		String mode = object.get("mode").getAsString();
		// An error leaves the panel open. The message is stored in feedback and drawn above the
		// buttons on the next frame.
		if (mode.equals("error") && client.gui.screen() instanceof AstralForgeScreen current) {
			current.feedback = object.get("message").getAsString();
			return true;
		}
		if (mode.equals("close") && client.gui.screen() instanceof AstralForgeScreen) {
			client.gui.setScreen(null);
			return true;
		}
		if (mode.equals("hub") && object.has("navKey") && object.get("navKey").getAsString().startsWith("astral-")) {
			client.gui.setScreen(new AstralForgeScreen(client.gui.screen(), object));
			return true;
		}
		return false;
	}

	public AstralForgeScreen(Screen screen, JsonObject data) {
		super(Component.literal(data.get("title").getAsString()));
		this.data = data;
		// When one forge panel replaces another, the first panel's parent is kept. Closing then
		// jumps straight back past every chained forge panel.
		this.parent = screen instanceof AstralForgeScreen current ? current.parent : screen;
	}

	/**
	 * Top edge of the card viewport, leaving 66 px above it for the title and subtitle. For
	 * example, y=20 gives 86.
	 */
	private int top() {
		return y + 66;
	}

	/**
	 * Bottom edge of the viewport, leaving room for the feedback line at h-44 and the buttons at
	 * h-30. With y=20 and h=390 this is 361, giving a viewport of 275 px.
	 */
	private int bottom() {
		return y + h - 49;
	}

	private void send(String command) {
		if (minecraft.player != null) minecraft.player.connection.sendCommand("valvatra " + command);
	}

	/**
	 * The row field holds a JSON string that encodes an item stack, decoded with the current
	 * level's registries. A missing key, no level or any decode failure yields EMPTY, so the card
	 * falls back to a text-only layout.
	 */
	private ItemStack item(JsonObject row, String key) {
		if (!row.has(key) || minecraft.level == null) return ItemStack.EMPTY;
		try {
			return ItemStack.OPTIONAL_CODEC.parse(minecraft.level.registryAccess().createSerializationContext(JsonOps.INSTANCE),
					JsonParser.parseString(row.get(key).getAsString())).getOrThrow();
		} catch (RuntimeException e) {
			return ItemStack.EMPTY;
		}
	}

	@Override
	protected void init() {
		// The panel is capped at 610×390, keeps at least 8 px of margin on small windows, and is
		// centred.
		this.w = Math.min(610, width - 16);
		this.h = Math.min(390, height - 16);
		this.x = (width - w) / 2;
		this.y = (height - h) / 2;
		int cardWidth = w - 32;
		int offset = 0;
		String lastSection = "";
		// init runs again on every resize and scroll rebuild, so the old cards must go before the
		// rows are laid out again.
		cards.clear();
		Font font = ImperialTypography.font(this.font);
		for (JsonElement entry : data.getAsJsonArray("rows")) {
			JsonObject row = entry.getAsJsonObject();
			String section = row.has("section") ? row.get("section").getAsString() : "";
			// A section change adds an 18 px gap, and the section label is drawn into it. A first
			// row with no section gets no gap, because lastSection starts empty.
			if (!section.equals(lastSection)) {
				offset += 18;
				lastSection = section;
			}
			ItemStack stack = item(row, "stack");
			ItemStack preview = item(row, "previewStack");
			// Text starts 10 px in with no stack, 45 px in after one 24 px icon, or 85 px in after
			// the stack, arrow and preview.
			int inset = stack.isEmpty() ? 10 : preview.isEmpty() ? 45 : 85;
			// Subtracting 22 px leaves room for the "›" marker. For example, w=610 gives a
			// cardWidth of 578, and with inset 85 the wrap is 471; the wrap never drops below 50.
			int wrap = Math.max(50, cardWidth - inset - 22);
			// The height is 6 px of padding above and below plus 10 px per wrapped line, with a
			// minimum of 36 so a 24 px icon fits. For example, two title lines and one hint line
			// give 42.
			int rowHeight = Math.max(36, 12 + 10 * (font.split(Component.literal(row.get("title").getAsString()), wrap).size()
					+ font.split(Component.literal(row.get("hint").getAsString()), wrap).size()));
			cards.add(new ForgeRow(row, stack, preview, offset, rowHeight, inset, wrap));
			offset += rowHeight + 5;
		}
		contentHeight = offset;
		// Clamps scroll to the content that overflows the viewport. For example, content of 400 in
		// a 275 viewport allows 0 to 125, and content that fits forces 0.
		scroll = Math.clamp(scroll, 0, Math.max(0, contentHeight - (bottom() - top())));
		for (ForgeRow card : cards) {
			card.setY(top() + card.offset - scroll);
			// Cards entirely outside the viewport are hidden so they neither draw nor take clicks.
			// Partly visible cards stay visible and are clipped in extractContents.
			card.visible = card.getY() < bottom() && card.getY() + card.getHeight() > top();
			addRenderableWidget(card);
		}
		addRenderableWidget(Button.builder(ImperialTypography.body("Fermer"), button -> onClose())
				.bounds(x + 12, y + h - 30, 90, 20).build());
		// Panels other than the root forge get a back button that resends the first four
		// space-separated words of "refresh". For example, "a b c d e" becomes "a b c d"; with
		// fewer than four words there is no button.
		if (!data.get("navKey").getAsString().equals("astral-forge")) {
			String[] parts = data.get("refresh").getAsString().split(" +");
			if (parts.length >= 4) {
				String forge = String.join(" ", Arrays.copyOf(parts, 4));
				addRenderableWidget(Button.builder(ImperialTypography.body("Retour à la forge"), button -> send(forge))
						.bounds(x + 108, y + h - 30, w - 120, 20).build());
			}
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		ImperialSkin.frame(graphics, x, y, w, h);
		Font font = ImperialTypography.font(this.font);
		graphics.text(font, ImperialSkin.fit(font, data.get("title").getAsString(), w - 24), x + 12, y + 14, RoyalTheme.GOLD, false);
		int textY = y + 33;
		for (FormattedCharSequence line : font.split(Component.literal(data.get("subtitle").getAsString()), w - 24)) {
			// Subtitle lines stop before reaching 4 px above the viewport. With 11 px spacing from
			// y+33, only two lines fit: the third, at y+55, would end at y+65, past y+62.
			if (textY + 10 >= top() - 4) break;
			graphics.text(font, line, x + 12, textY, RoyalTheme.MUTED, false);
			textY += 11;
		}
		graphics.enableScissor(x + 10, top(), x + w - 10, bottom());
		String lastSection = "";
		// This repeats init's section-change walk so that each label lands in the 18 px gap added
		// for it, 15 px above its first card.
		for (ForgeRow card : cards) {
			String section = card.row.has("section") ? card.row.get("section").getAsString() : "";
			if (!section.equals(lastSection)) {
				int labelY = top() + card.offset - scroll - 15;
				graphics.text(font, section, x + 15, labelY, RoyalTheme.GOLD, false);
				lastSection = section;
			}
		}
		graphics.disableScissor();
		// The card and button widgets are drawn after the labels, so they sit on top of them.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		if (contentHeight > bottom() - top()) {
			int viewport = bottom() - top();
			// The thumb is proportional to how much of the content is visible, with a minimum of
			// 12 px. For example, 275*275/400 gives 189. At the maximum scroll of 125 the thumb
			// sits at top+86, so it ends exactly at bottom().
			int thumb = Math.max(12, viewport * viewport / contentHeight);
			int thumbY = top() + scroll * (viewport - thumb) / Math.max(1, contentHeight - viewport);
			graphics.fill(x + w - 8, top(), x + w - 6, bottom(), 0x337D6743);
			graphics.fill(x + w - 8, thumbY, x + w - 6, thumbY + thumb, RoyalTheme.GOLD);
		}
		if (!feedback.isEmpty()) {
			graphics.text(font, ImperialSkin.fit(font, feedback, w - 24), x + 12, y + h - 44, RoyalTheme.ERROR, false);
		}
	}

	/**
	 * Scaling by 1.5 turns the 16 px item into 24 px, which matches the (height-24)/2 centring and
	 * the 36 px minimum card height.
	 */
	private void icon(GuiGraphicsExtractor graphics, ItemStack stack, int left, int top) {
		graphics.pose().pushMatrix();
		graphics.pose().translate(left, top);
		graphics.pose().scale(1.5F, 1.5F);
		graphics.item(stack, 0, 0);
		graphics.itemDecorations(minecraft.font, stack, 0, 0);
		graphics.pose().popMatrix();
	}

	/**
	 * One card per JSON row. offset is the card's position within the scrolled content, and init
	 * turns it into a screen y by subtracting scroll.
	 */
	private final class ForgeRow extends Button {
		final JsonObject row;
		final ItemStack stack;
		final ItemStack preview;
		final int offset;
		final int inset;
		final int wrap;

		ForgeRow(JsonObject row, ItemStack stack, ItemStack preview, int offset, int height, int inset, int wrap) {
			super(AstralForgeScreen.this.x + 12, AstralForgeScreen.this.top() + offset, AstralForgeScreen.this.w - 28, height,
					Component.literal(row.get("title").getAsString()), button -> AstralForgeScreen.this.send(row.get("command").getAsString()), DEFAULT_NARRATION);
			this.row = row;
			this.stack = stack;
			this.preview = preview;
			this.offset = offset;
			this.inset = inset;
			this.wrap = wrap;
			// The card is pressable only with a non-blank "command" and with "enabled" either
			// absent or true. An inactive card gets no hover highlight and no "›" marker.
			this.active = row.has("command") && !row.get("command").getAsString().isBlank()
					&& (!row.has("enabled") || row.get("enabled").getAsBoolean());
		}

		@Override
		protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			Font contentFont = ImperialTypography.font(AstralForgeScreen.this.font);
			int left = getX();
			int buttonTop = getY();
			// Each card clips itself to the viewport so the parts of partly scrolled cards stay
			// hidden. The clip is lifted before the tooltip so the tooltip can spill outside the
			// list.
			graphics.enableScissor(AstralForgeScreen.this.x + 10, AstralForgeScreen.this.top(),
					AstralForgeScreen.this.x + AstralForgeScreen.this.w - 10, AstralForgeScreen.this.bottom());
			RoyalSurface.card(graphics, left, buttonTop, getWidth(), getHeight(), active && isHoveredOrFocused(), false, active);
			int iconTop = buttonTop + (getHeight() - 24) / 2;
			if (!stack.isEmpty()) icon(graphics, stack, left + 9, iconTop);
			if (!preview.isEmpty()) {
				graphics.text(contentFont, "→", left + 39, buttonTop + (getHeight() - 9) / 2, RoyalTheme.GOLD, false);
				icon(graphics, preview, left + 53, iconTop);
			}
			int textTop = buttonTop + 6;
			for (FormattedCharSequence line : contentFont.split(getMessage(), wrap)) {
				graphics.text(contentFont, line, left + inset, textTop, RoyalTheme.INK, false);
				textTop += 10;
			}
			for (FormattedCharSequence line : contentFont.split(Component.literal(row.get("hint").getAsString()), wrap)) {
				graphics.text(contentFont, line, left + inset, textTop, RoyalTheme.MUTED, false);
				textTop += 10;
			}
			if (active) graphics.text(contentFont, "›", left + getWidth() - 12, buttonTop + (getHeight() - 9) / 2, RoyalTheme.GOLD, false);
			graphics.disableScissor();
			if (isMouseOver(mouseX, mouseY)) {
				// Over the preview icon area, from x 47 to 81, the tooltip shows the preview.
				// Elsewhere it shows the stack, and if that stack is empty it falls back to the
				// hint text.
				ItemStack tooltip = !preview.isEmpty() && mouseX >= left + 47 && mouseX < left + 81 ? preview : stack;
				if (!tooltip.isEmpty()) graphics.setTooltipForNextFrame(AstralForgeScreen.this.minecraft.font, tooltip, mouseX, mouseY);
				else graphics.setTooltipForNextFrame(Component.literal(row.get("hint").getAsString()), mouseX, mouseY);
			}
		}

		@Override
		public boolean isMouseOver(double mouseX, double mouseY) {
			// The extra viewport bounds stop the clipped-off part of a partly visible card from
			// catching hover or clicks.
			return visible && mouseY >= AstralForgeScreen.this.top() && mouseY < AstralForgeScreen.this.bottom()
					&& mouseX >= getX() && mouseX < getX() + getWidth() && mouseY >= getY() && mouseY < getY() + getHeight();
		}
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		// The wheel scrolls only over the list area, by 24 px per event whatever the wheel delta.
		// rebuildWidgets reruns init, which clamps the offset again and repositions the cards.
		if (mouseX >= x && mouseX < x + w && mouseY >= top() && mouseY < bottom()) {
			scroll = Math.clamp(scroll - (int) Math.signum(vertical) * 24, 0,
					Math.max(0, contentHeight - (bottom() - top())));
			rebuildWidgets();
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
