package fr.valvatra.protocol;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemLore;

/** Objets de l'aventure : sacs progressifs et fragment de la couronne royale. */
public final class AdventureItems {
    /**
     * TIERS and LABELS are parallel arrays. Index i gives both the registry id and the French
     * label of bag i, so the two must keep the same order and length.
     */
    private static final String[] TIERS = {"leather", "copper", "iron", "gold", "diamond", "netherite"};
    private static final String[] LABELS = {"cuir", "cuivre", "fer", "or", "diamant", "netherite"};
    /**
     * BAGS must be initialised after TIERS and LABELS, because static fields are set in textual
     * order and bags() reads both arrays.
     */
    private static final Item[] BAGS = bags();
    private static final Item FRAGMENT = register("royal_crown_fragment", "Fragment de couronne royale", 1, Rarity.RARE,
            "Butin rare d’une rencontre royale dans les Terres sauvages.",
            "4 fragments + une pièce en mailles + 2 lingots d’or :",
            "fabrique la pièce correspondante de l’armure royale.");

    private AdventureItems() {}
    /** Déclenche l'initialisation statique des objets de l'aventure. */
    public static void bootstrap() {}
    /** Renvoie le sac correspondant à l'index fourni. */
    public static Item backpack(int index) { return BAGS[index]; }
    /** Renvoie le fragment de la couronne royale. */
    public static Item royalFragment() { return FRAGMENT; }
    /** Liste les objets enregistrés. */
    public static List<Item> all() {
        // Lists the six bags explicitly, so this call must change if the number of tiers changes.
        return List.of(BAGS[0], BAGS[1], BAGS[2], BAGS[3], BAGS[4], BAGS[5], FRAGMENT);
    }

    /** Construit la progression des six sacs. */
    private static Item[] bags() {
        Item[] result = new Item[6];
        // Capacity grows by 9 slots per tier, from 9 for leather (i = 0) to 54 for netherite (i =
        // 5). The first three tiers are COMMON and the rest UNCOMMON.
        for (int i = 0; i < 6; i++) {
            result[i] = register(TIERS[i] + "_backpack", "Sac en " + LABELS[i], 1, i < 3 ? Rarity.COMMON : Rarity.UNCOMMON,
                    "Rangement : " + (i + 1) * 9 + " cases.",
                    "Clic droit pour ouvrir le sac.",
                    "Améliorable à l’établi ; son contenu est conservé.",
                    "Les sacs ne peuvent pas être imbriqués.");
        }
        return result;
    }

    /** Enregistre un objet avec son nom et sa description. */
    private static Item register(String id, String name, int stack, Rarity rarity, String... description) {
        // Every item lives under the "valvatra" namespace. Registering the same id twice fails in
        // the registry.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("valvatra", id));
        List<Component> loreLines = Arrays.stream(description).map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY)).toList();
        // The custom name is forced non-italic, so it looks like a base name rather than a renamed
        // item.
        Item.Properties properties = new Item.Properties().setId(key).stacksTo(stack).rarity(rarity)
                .component(DataComponents.CUSTOM_NAME, Component.literal(name).withStyle(style -> style.withItalic(false)))
                .component(DataComponents.LORE, new ItemLore(loreLines));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties));
    }
}
