/*
 * Registers four items stackable to 64 under the valvatra namespace: three rare fragments and an
 * epic shard, each with a non-italic custom name and grey lore lines. Registration runs in the
 * static field initialisers, so it happens once, when the class is first loaded. Calling the empty
 * bootstrap method forces that load. The stack helpers build stacks of these items with a checked
 * quantity.
 */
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemLore;

/** Fragments astraux et éclat astral. */
public final class AstralItems {
    /**
     * Each constant is built by register during class initialisation. The drop chances in the lore
     * are display text only; nothing in this class applies them.
     */
    public static final Item DRACONIC_FRAGMENT = register("astral_draconic_fragment", "Fragment draconique", Rarity.RARE,
            "Dragon vaincu : 20 % de chance.",
            "À assembler avec les deux autres fragments",
            "et des Cristaux du Royaume à la forge.");
    public static final Item DEPTH_FRAGMENT = register("astral_depth_fragment", "Fragment des profondeurs", Rarity.RARE,
            "Minerai de diamant naturel : 0,2 % de chance.",
            "Les minerais placés ne donnent pas ce fragment.",
            "À assembler avec les deux autres fragments",
            "et des Cristaux du Royaume à la forge.");
    public static final Item TRIAL_FRAGMENT = register("astral_trial_fragment", "Fragment des épreuves", Rarity.RARE,
            "Donjon très difficile réussi en groupe : 0,5 %.",
            "À assembler avec les deux autres fragments",
            "et des Cristaux du Royaume à la forge.");
    /**
     * The one EPIC item. AstralEnchantingInput.isShard recognises it with stack.is(SHARD).
     */
    public static final Item SHARD = register("astral_shard", "Éclat astral", Rarity.EPIC,
            "À la forge, applique un pouvoir astral au choix.",
            "Vitalité : plastron, +1 cœur de vie maximale.",
            "Prospection : pioche, 5 % de bonus sur minerais courants.",
            "Second souffle : armure, +4 cœurs à faible vie ; 2 min.",
            "Capture des âmes : pioche, capture de spawner permanente.",
            "Un seul pouvoir par objet ; l'Éclat est consommé.");

    private AstralItems() {}
    /**
     * Calling this empty method loads the class, which runs the four registrations above.
     */
    public static void bootstrap() {}
    /**
     * Returns an unmodifiable list in declaration order.
     */
    public static List<Item> all() { return List.of(DRACONIC_FRAGMENT, DEPTH_FRAGMENT, TRIAL_FRAGMENT, SHARD); }
    public static ItemStack draconic(int count) { return stack(DRACONIC_FRAGMENT, count); }
    public static ItemStack depth(int count) { return stack(DEPTH_FRAGMENT, count); }
    public static ItemStack trial(int count) { return stack(TRIAL_FRAGMENT, count); }
    public static ItemStack shard(int count) { return stack(SHARD, count); }
    /**
     * Counts outside 1 to 64 throw, matching the stack size set in register. For example,
     * draconic(0) and shard(65) both fail before any stack is built.
     */
    private static ItemStack stack(Item item, int count) {
        if (count < 1 || count > 64) throw new IllegalArgumentException("Quantité astrale : 1 à 64");
        return new ItemStack(item, count);
    }

    private static Item register(String id, String name, Rarity rarity, String... description) {
        // The id becomes a key such as valvatra:astral_shard in the item registry.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("valvatra", id));
        List<Component> loreLines = Arrays.stream(description)
                .map(line -> Component.literal(line).withStyle(ChatFormatting.GRAY)).toList();
        // Italic is switched off on the name because custom names otherwise render italic; every
        // lore line is styled grey.
        Item.Properties properties = new Item.Properties().setId(key).stacksTo(64).rarity(rarity)
                .component(DataComponents.CUSTOM_NAME,
                        Component.literal(name).withStyle(style -> style.withItalic(false)))
                .component(DataComponents.LORE, new ItemLore(loreLines));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties));
    }
}
