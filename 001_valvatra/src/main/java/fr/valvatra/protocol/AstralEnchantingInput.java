package fr.valvatra.protocol;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** L'éclat astral sert aussi de réactif à la table d'enchantement. */
public final class AstralEnchantingInput {
    private AstralEnchantingInput() {}

    /** Détermine si l'objet fourni est un éclat astral. */
    public static boolean isShard(ItemStack stack) {
        return !stack.isEmpty() && stack.is(AstralItems.SHARD);
    }

    /** Détermine si l'objet fourni sert de réactif d'enchantement. */
    public static boolean isReagent(ItemStack stack, Object helper) {
        // helper is cast to Item unchecked, so any other type throws ClassCastException.
        return stack.is((Item)helper) || isShard(stack);
    }
}
