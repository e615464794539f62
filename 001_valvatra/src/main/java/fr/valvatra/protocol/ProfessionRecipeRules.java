/*
 * Maps a crafting output to the job and tier needed to craft it, or to null when no requirement
 * applies. rule checks, in order, a required furniture id (a Bûcheron tier from the table), then a
 * backpack command (a Maroquinier tier), then the output's namespaced id against material prefixes
 * and fixed item lists. Job codes are internal keys, and jobName turns them into the French label
 * shown in the message.
 */
package fr.valvatra.protocol;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Job and level requirements for crafting recipes. */
public final class ProfessionRecipeRules {
	private ProfessionRecipeRules() { }

	public static final List<String> JOBS = List.of(
		"FERMIER", "BUCHERON", "MINEUR", "FORGERON", "MAROQUINIER", "CONSTRUCTEUR"
	);

	/**
	 * Furniture ids map to Bûcheron tiers 10, 20 or 30; Map.ofEntries rejects duplicate keys when
	 * the class loads.
	 */
	private static final Map<String, Integer> FURNITURES = Map.ofEntries(
		Map.entry("bathroom_stool", 10), Map.entry("dining_chair", 10), Map.entry("dining_chair_arms", 10),
		Map.entry("side_table", 10), Map.entry("living_room_side_table", 10), Map.entry("living_room_coffee_table", 10),
		Map.entry("towel_rack", 10), Map.entry("mirror_wall", 10), Map.entry("lantern_post", 10), Map.entry("wall_lantern", 10),
		Map.entry("armoire", 20), Map.entry("dresser_double", 20), Map.entry("storage_chest2", 20),
		Map.entry("bathroom_cabinet", 20), Map.entry("kitchen_cabinet_a_empty", 20), Map.entry("kitchen_cabinet_b", 20),
		Map.entry("mirror_standing", 20), Map.entry("large_wall_mirror", 20), Map.entry("living_room_console", 20),
		Map.entry("bed_double_canopy", 30), Map.entry("bedroom_bed_double", 30), Map.entry("living_room_armchair", 30),
		Map.entry("living_room_sofa", 30), Map.entry("dresser_triple", 30), Map.entry("dining_room_hutch", 30),
		Map.entry("banquet_table_center", 30), Map.entry("banquet_table_end", 30)
	);

	public record Rule(String job, int level, String label) {
		public String message() { return "Disponible au palier " + level + " du métier " + label; }
	}

	public static String jobName(String job) {
		return switch (job) {
			case "FERMIER" -> "Agriculture";
			case "BUCHERON" -> "Bûcheron";
			case "MINEUR" -> "Mineur";
			case "FORGERON" -> "Forgeron";
			case "MAROQUINIER" -> "Maroquinier";
			case "CONSTRUCTEUR" -> "Constructeur";
			// Unknown codes throw, so at must only receive codes from JOBS.
			default -> throw new IllegalArgumentException("Métier inconnu");
		};
	}

	public static Map<String, Integer> furnitureTiers() { return FURNITURES; }

	private static Rule at(String job, int level) { return new Rule(job, level, jobName(job)); }

	public static Rule rule(String outputId, String requiredFurnitureId, String requiredBackpackCommand) {
		// Null arguments become empty strings, so an absent furniture or backpack simply skips its
		// branch.
		String output = Objects.toString(outputId, ""), furniture = Objects.toString(requiredFurnitureId, ""), backpack = Objects.toString(requiredBackpackCommand, "");
		if (!furniture.isEmpty()) {
			Integer tier = FURNITURES.get(furniture);
			// A furniture id decides the result alone: the output id is never checked, and an
			// unlisted furniture gives null instead of falling through.
			return tier == null ? null : at("BUCHERON", tier);
		}
		if (!backpack.isEmpty()) {
			int tier = switch (backpack) {
				case "leather" -> 5; case "copper" -> 10; case "iron" -> 15;
				case "gold" -> 20; case "diamond" -> 30; case "netherite" -> 40; default -> 0;
			};
			// Unknown backpack materials map to 0 and also return null without falling through to
			// the output checks.
			return tier == 0 ? null : at("MAROQUINIER", tier);
		}

		// With limit -1, trailing empty parts are kept, so "a:b:c" has three parts and falls back
		// to namespace minecraft with the whole string as its path.
		String[] parts = output.split(":", -1);
		// Example: "valvatra:volcanic_sword" gives Mineur 50, and a bare "iron_pickaxe" counts as
		// minecraft and gives Mineur 10.
		String namespace = parts.length == 2 ? parts[0] : "minecraft";
		String path = parts.length == 2 ? parts[1] : output;
		if (!namespace.equals("minecraft") && !namespace.equals("valvatra")) return null;

		boolean tool = path.endsWith("_sword") || path.endsWith("_pickaxe") || path.endsWith("_axe") || path.endsWith("_shovel")
			|| path.endsWith("_hoe") || path.endsWith("_helmet") || path.endsWith("_chestplate")
			|| path.endsWith("_leggings") || path.endsWith("_boots");
		if (tool) {
			int tier = path.startsWith("iron_") ? 10 : path.startsWith("golden_") ? 20 : path.startsWith("diamond_") ? 30
				: path.startsWith("vanadinite_") ? 40 : path.startsWith("volcanic_") ? 50 : 0;
			if (tier > 0) return at("MINEUR", tier);
			// The royal_ prefix is only checked for tool and armour suffixes, and only when no
			// material prefix matched.
			if (path.startsWith("royal_")) return at("FORGERON", 30);
		}
		if (path.equals("shield")) return at("FORGERON", 10);
		if (path.equals("anvil")) return at("FORGERON", 20);
		if (Set.of("mushroom_stew", "beetroot_soup", "rabbit_stew", "suspicious_stew").contains(path)) return at("FERMIER", 10);
		if (path.equals("pumpkin_pie")) return at("FERMIER", 20);
		if (path.equals("golden_carrot")) return at("FERMIER", 30);
		// Shelf items need the minecraft namespace; the later block checks accept either allowed
		// namespace.
		if (namespace.equals("minecraft") && (path.endsWith("_shelf") || path.equals("bookshelf") || path.equals("chiseled_bookshelf"))) return at("BUCHERON", 20);
		if (path.equals("stone_bricks")) return at("CONSTRUCTEUR", 10);
		if (Set.of("chiseled_stone_bricks", "polished_deepslate").contains(path)) return at("CONSTRUCTEUR", 20);
		if (Set.of("deepslate_tiles", "quartz_bricks").contains(path)) return at("CONSTRUCTEUR", 30);
		return null;
	}
}
