/*
 * Adds every astral item whose normalized name plus a fixed keyword list contains the normalized
 * query, skipping items already in the list; appendAll runs the founder appender first. Queries
 * starting with # add nothing, and an empty query adds all astral items.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.AstralItems;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.ItemStack;

/** Creative search entries for ValvaTra-Astral objects. */
public final class AstralCreativeItems {
	private AstralCreativeItems() {}

	public static void appendAll(List<ItemStack> items, String query) {
		FounderCreativeItems.append(items, query);
		append(items, query);
	}

	public static void append(List<ItemStack> items, String query) {
		String q = normalized(query);
		if (q.startsWith("#")) return;
		for (var entry : AstralItems.all()) {
			var stack = new ItemStack(entry);
			String hay = normalized(stack.getHoverName().getString()
					+ " valvatra astral fragment eclat forge cristal dragon diamant donjon");
			if ((q.isEmpty() || hay.contains(q))
					&& items.stream().noneMatch(existing -> existing.is(entry)))
				items.add(stack);
		}
	}

	/**
	 * Lower-cases, applies NFD and removes combining marks so accented and plain spellings match.
	 */
	private static String normalized(String value) {
		return Normalizer.normalize(value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "");
	}
}
