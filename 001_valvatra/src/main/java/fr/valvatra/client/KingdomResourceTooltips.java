/*
 * Adds four grey French description lines to the tooltip of the territory dust and territory
 * crystal items, and nothing for any other stack; the caller passes the consumer that collects the
 * tooltip lines.
 */
package fr.valvatra.client;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Tooltip lines for the kingdom resource items. */
public final class KingdomResourceTooltips {
    private KingdomResourceTooltips() {}

    public static void append(ItemStack stack, Consumer<Component> consumer) {
        // Compared by item identity, so every stack of these items gets the lines whatever its
        // count.
        if (stack.getItem() == Items.TERRITORY_DUST) {
            line(consumer, "Alimente et prolonge la protection de ton Totem.");
            line(consumer, "Obtention : 15 % par monstre hostile tué en survie.");
            line(consumer, "Dans le Royaume ; aucun drop sur les animaux.");
            line(consumer, "64 poussières dans une case de craft → 1 Cristal.");
        } else if (stack.getItem() == Items.TERRITORY_CRYSTAL) {
            line(consumer, "Sert à faire évoluer ton Totem et son territoire.");
            line(consumer, "Fabrication : 64 Poussières du Royaume.");
            line(consumer, "Aussi : récompenses de quêtes hebdomadaires et donjons.");
            line(consumer, "Dépose-le au Totem, puis ouvre Évolution.");
        }
    }

    /**
     * Each line is literal text styled grey.
     */
    private static void line(Consumer<Component> consumer, String s) {
        consumer.accept(Component.literal(s).withStyle(ChatFormatting.GRAY));
    }
}
