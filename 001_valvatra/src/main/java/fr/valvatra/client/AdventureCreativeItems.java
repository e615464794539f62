/*
 * Adds matching adventure items to a creative-search result list; appendAll first runs the astral
 * appender, which in turn runs the founder one. Each candidate is matched by its normalized name
 * plus fixed keywords. It is added only if no stack of the same item is already in the list.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.AdventureItems;
import fr.valvatra.protocol.BackpackItems;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Creative search entries for ValvaTra-Adventure objects. */
public final class AdventureCreativeItems {
	private AdventureCreativeItems() {}

	public static void appendAll(List<ItemStack> items, String query) {
		AstralCreativeItems.appendAll(items, query);
		append(items, query);
	}

	public static void append(List<ItemStack> items, String query) {
		String q = normalized(query);
		// Queries beginning with # add nothing from here.
		if (q.startsWith("#")) return;
		for (int i = 0; i < AdventureItems.all().size(); i++) {
			Item entry = AdventureItems.all().get(i);
			// The first six entries are shown as brown backpack previews with an extra catalogue
			// line in their lore. Their keywords include BackpackItems.TIERS[i], so TIERS needs an
			// entry for each of those indices.
			ItemStack stack = i < 6
					? BackpackItems.preview(i, "brown") : new ItemStack(entry);
			if (i < 6) {
				var lore = new java.util.ArrayList<net.minecraft.network.chat.Component>(
						stack.getOrDefault(net.minecraft.core.component.DataComponents.LORE,
								net.minecraft.world.item.component.ItemLore.EMPTY).lines());
				lore.add(net.minecraft.network.chat.Component.literal(
						"Modèle du catalogue · fabrique un sac pour l’utiliser"));
				stack.set(net.minecraft.core.component.DataComponents.LORE,
						new net.minecraft.world.item.component.ItemLore(lore));
			}
			String keywords = i < 6
					? " valvatra sac backpack rangement storage craft forge " + BackpackItems.TIERS[i]
					: " valvatra royal couronne crown fragment";
			String hay = normalized(stack.getHoverName().getString() + keywords);
			if ((q.isEmpty() || hay.contains(q))
					&& items.stream().noneMatch(existing -> existing.is(entry)))
				items.add(stack);
		}
	}

	/**
	 * Lower-cases, decomposes with NFD and strips combining marks, so "Éclat" and "eclat" both
	 * become "eclat".
	 */
	private static String normalized(String value) {
		return Normalizer.normalize(value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "");
	}
}
