/*
 * Adds the mod's items to creative tabs chosen by the path of each tab's registry key, and leaves
 * tabs with any other path unchanged. Each item is checked before it is appended, so calling
 * populate again on the same tab adds no duplicates.
 */
package fr.valvatra.protocol;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class VanadiniteCreative {

    public static void populate(CreativeModeTab tab) {
        // Only the path is compared, so a tab from any namespace whose path matches one of the
        // cases receives these items.
        String tabId = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab).getPath();
        Item[] items = switch (tabId) {
            case "ingredients" -> new Item[] {Items.VOLCANIC_RAW, Items.VOLCANIC_INGOT,
                    Items.VANADINITE, Items.TERRITORY_CRYSTAL, Items.TERRITORY_DUST};
            case "natural_blocks" -> new Item[] {Items.VANADINITE_ORE, Items.VOLCANIC_ORE};
            case "tools_and_utilities" -> new Item[] {
                    Items.VANADINITE_PICKAXE, Items.VANADINITE_AXE,
                    Items.VANADINITE_SHOVEL, Items.VANADINITE_HOE,
                    Items.VOLCANIC_PICKAXE, Items.VOLCANIC_AXE,
                    Items.VOLCANIC_SHOVEL, Items.VOLCANIC_HOE};
            // The axes appear here as well as under tools_and_utilities, because each tab is
            // filled on its own.
            case "combat" -> new Item[] {
                    Items.VANADINITE_SWORD, Items.VANADINITE_AXE,
                    Items.VANADINITE_HELMET, Items.VANADINITE_CHESTPLATE,
                    Items.VANADINITE_LEGGINGS, Items.VANADINITE_BOOTS,
                    Items.VOLCANIC_SWORD, Items.VOLCANIC_AXE,
                    Items.VOLCANIC_HELMET, Items.VOLCANIC_CHESTPLATE,
                    Items.VOLCANIC_LEGGINGS, Items.VOLCANIC_BOOTS};
            default -> new Item[0];
        };
        // The display list and the search list are tested separately, so an item present in one
        // but not the other is added only where it is missing, appended at the end in array order.
        for (Item item : items) {
            if (tab.getDisplayItems().stream().noneMatch(stack -> stack.is(item))) {
                tab.getDisplayItems().add(new ItemStack(item));
            }
            if (tab.getSearchTabDisplayItems().stream().noneMatch(stack -> stack.is(item))) {
                tab.getSearchTabDisplayItems().add(new ItemStack(item));
            }
        }
    }
}
