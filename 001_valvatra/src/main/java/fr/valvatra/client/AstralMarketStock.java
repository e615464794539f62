/*
 * Disables market purchase buttons whose listed item has no stock left and remembers them. Later
 * calls to setActive therefore cannot turn them back on.
 */
package fr.valvatra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;

public final class AstralMarketStock {
	/**
	 * Uses weak keys so buttons from discarded screens drop out without being removed explicitly.
	 */
	private static final Set<Button> unavailable = Collections.newSetFromMap(new WeakHashMap<>());

	private AstralMarketStock() {}

	/**
	 * The button is changed only in buy mode outside a player market, with purchase below 0, an
	 * index within "items", and a count at or below zero. Only the "Tout" and "Préparer l’achat"
	 * buttons are disabled, and "Tout" keeps its label.
	 */
	public static Button button(Button button,
			String label, JsonObject market, int index, int purchase) {
		if (purchase >= 0 || !market.get("buy").getAsBoolean() || market.has("playerMarket") && market.get("playerMarket").getAsBoolean()) {
			return button;
		}
		JsonArray items = market.getAsJsonArray("items");
		if (items == null || index < 0 || index >= items.size() || items.get(index).getAsJsonObject().get("count").getAsInt() > 0) {
			return button;
		}
		// Mémorisé pour que setActive ne réactive pas le bouton.
		if (label.equals("Tout") || label.equals("Préparer l’achat")) {
			unavailable.add(button);
			button.active = false;
			if (!label.equals("Tout")) button.setMessage(ImperialTypography.body("Épuisé"));
			button.setTooltip(Tooltip.create(ImperialTypography.body("Aucun exemplaire en stock. Actualise après un nouveau dépôt.")));
		}
		return button;
	}

	public static void setActive(Button button, boolean requested) {
		// A remembered button stays disabled whatever is requested.
		button.active = requested && !unavailable.contains(button);
	}
}
