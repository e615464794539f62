/*
 * Draws and gates astral powers in the enchanting screen, where clue values of -1001 and below
 * stand for power types instead of enchantments. power maps a clue to its type, and mode decides
 * whether the astral view applies. When it does, background and tooltip draw the three rows. click
 * checks a button press against the same conditions as available, plus a non-null player and a
 * valid row id.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.AstralEnchantingInput;
import fr.valvatra.protocol.AstralPower;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;

/** Client rendering of astral powers in the enchanting table. */
public final class AstralEnchantmentView {
	private static final Identifier SLOT = Identifier.withDefaultNamespace("container/enchanting_table/enchantment_slot");
	private static final Identifier HOVER = Identifier.withDefaultNamespace("container/enchanting_table/enchantment_slot_highlighted");
	private static final Identifier DISABLED = Identifier.withDefaultNamespace("container/enchanting_table/enchantment_slot_disabled");
	private static final Identifier ONE = Identifier.withDefaultNamespace("container/enchanting_table/level_1");
	private static final Identifier ONE_DISABLED = Identifier.withDefaultNamespace("container/enchanting_table/level_1_disabled");
	private static final int FIRST_CLUE = -1001;

	private AstralEnchantmentView() {}

	/**
	 * Clue -1001 maps to the first type and -1002 to the second; clues above -1001 or beyond the
	 * last type give null.
	 */
	public static AstralPower.Type power(int clue) {
		int index = FIRST_CLUE - clue;
		AstralPower.Type[] types = AstralPower.Type.values();
		return index >= 0 && index < types.length ? types[index] : null;
	}

	/**
	 * Astral mode applies when the second slot holds a shard, or when any row already carries an
	 * astral clue even without one.
	 */
	public static boolean mode(EnchantmentMenu menu) {
		if (AstralEnchantingInput.isShard(menu.getSlot(1).getItem())) return true;
		for (int clue : menu.enchantClue) if (clue <= FIRST_CLUE) return true;
		return false;
	}

	public static boolean click(EnchantmentMenu menu, Player player, int id) {
		return player != null && id >= 0 && id < menu.costs.length && menu.costs[id] > 0
				&& power(menu.enchantClue[id]) != null && !menu.getSlot(0).getItem().isEmpty()
				&& AstralEnchantingInput.isShard(menu.getSlot(1).getItem());
	}

	/**
	 * A row is usable only with a positive cost, an astral clue, an item in the first slot and a
	 * shard in the second; unlike click it does not check the row index.
	 */
	private static boolean available(EnchantmentMenu menu, int id) {
		return menu.costs[id] > 0 && power(menu.enchantClue[id]) != null
				&& !menu.getSlot(0).getItem().isEmpty()
				&& AstralEnchantingInput.isShard(menu.getSlot(1).getItem());
	}

	public static boolean background(EnchantmentMenu menu, GuiGraphicsExtractor graphics, Font font,
			int x, int y, int mouseX, int mouseY) {
		if (!mode(menu)) return false;
		for (int id = 0; id < 3; id++) {
			// Rows are 108 by 19 pixels, starting 60 right and 14 down from the screen origin, so
			// row 2 begins at y + 52.
			int px = x + 60, py = y + 14 + 19 * id;
			AstralPower.Type power = power(menu.enchantClue[id]);
			boolean available = available(menu, id);
			// Hovering highlights only a usable row; other rows draw the disabled sprite.
			boolean hovered = mouseX >= px && mouseX < px + 108 && mouseY >= py && mouseY < py + 19;
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, available
					? (hovered ? HOVER : SLOT) : DISABLED, px, py, 108, 19);
			if (menu.costs[id] > 0 && power != null) {
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED, available ? ONE : ONE_DISABLED,
						px + 1, py + 1, 16, 16);
				int primary = available ? 0xFF685E4A : 0xFF343029;
				// Label on the first line and the one-shard cost on the second, green when usable,
				// otherwise the same colour as the label.
				graphics.text(font, power.label, px + 20, py + 1, primary, false);
				graphics.text(font, "1 Éclat", px + 20, py + 10, available ? 0xFF80FF20 : primary, false);
			}
		}
		// Returns true whenever astral mode applies, even if no row shows a power.
		return true;
	}

	public static boolean tooltip(EnchantmentMenu menu, GuiGraphicsExtractor graphics, Font font,
			int x, int y, int mouseX, int mouseY) {
		if (!mode(menu)) return false;
		for (int id = 0; id < 3; id++) {
			int px = x + 60, py = y + 14 + 19 * id;
			AstralPower.Type power = power(menu.enchantClue[id]);
			// The tooltip hit area is 17 pixels tall, two less than the drawn row, and the cost
			// line is green or red by availability.
			if (menu.costs[id] > 0 && power != null && mouseX >= px && mouseX < px + 108
					&& mouseY >= py && mouseY < py + 17) graphics.setComponentTooltipForNextFrame(font, List.of(
							Component.literal(power.label).withStyle(ChatFormatting.LIGHT_PURPLE),
							Component.literal(power.description).withStyle(ChatFormatting.GRAY),
							Component.literal("Coût : 1 Éclat astral").withStyle(available(menu, id)
									? ChatFormatting.GREEN : ChatFormatting.RED)), mouseX, mouseY);
		}
		return true;
	}
}
