/*
 * Stores at most one astral power per item as a string id in the item's custom data. It keeps the
 * lore, the glint and, for vitality, a max-health modifier in step with that id. apply returns a
 * marked copy of an unmarked stack; inherit marks an existing stack in place with another stack's
 * power. Both finish with refreshLore, which rebuilds the display from the stored id. marked and
 * get read a copy of the custom data, so reading never changes the stack.
 */
package fr.valvatra.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.equipment.Equippable;

/** Pouvoir astral stocké dans les données personnalisées de l'objet. */
public final class AstralPower {
    /**
     * Custom-data key holding the power id; marked tests for its presence and get reads its value.
     */
    public static final String TAG = "valvatra_astral_power";
    public static final Identifier VITALITY_MODIFIER = Identifier.fromNamespaceAndPath("valvatra", "astral_vitality");
    private static final String LORE_PREFIX = "Pouvoir astral : ";

    public enum Type {
        VITALITY("vitality", "Vitalité", "Plastron porté : +1 cœur de vie maximale."),
        PROSPECTION("prospection", "Prospection", "Pioche : 5 % de chance d'obtenir +1 minerai courant ; rares exclus."),
        SECOND_WIND("second_wind", "Second souffle", "Armure portée : +4 cœurs si vie ≤3 cœurs ; recharge 2 min."),
        CAPTURE("capture", "Capture des âmes", "Pioche : capture de spawner permanente ; aucune expiration.");
        public final String id;
        public final String label;
        public final String description;
        Type(String id, String label, String description) { this.id = id; this.label = label; this.description = description; }
        /**
         * Linear search over the constants. An id that matches no constant yields null, as happens
         * when the tag is absent.
         */
        public static Type byId(String id) {
            for (Type value : values()) if (value.id.equals(id)) return value;
            return null;
        }
    }

    private AstralPower() {}
    /**
     * marked can be true while get returns null, when the stored id matches no type.
     */
    public static boolean marked(ItemStack stack) { return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains(TAG); }
    public static Type get(ItemStack stack) { return Type.byId(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr(TAG, "")); }

    public static ItemStack apply(ItemStack base, Type type) {
        Objects.requireNonNull(type, "Pouvoir astral");
        // Any existing tag blocks a new power, whatever its value.
        if (base.isEmpty() || marked(base)) throw new IllegalArgumentException("Un seul pouvoir astral par objet.");
        // Vitality requires an equippable in the CHEST slot; the other types are not checked
        // against the item kind.
        if (type == Type.VITALITY && !chest(base)) throw new IllegalArgumentException("Vitalité s'applique à un plastron.");
        // The base stack is left unchanged; only the copy is tagged.
        ItemStack result = base.copy();
        // copyTag gives a detached tag, so the change takes effect only once it is written back
        // with set.
        CompoundTag tag = result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(TAG, type.id);
        result.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        refreshLore(result);
        return result;
    }

    public static void refreshLore(ItemStack stack) {
        Type type = get(stack);
        // Stacks without a recognised power are left unchanged.
        if (type == null) return;
        ArrayList<Component> lines = new ArrayList<>();
        for (Component line : stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) {
            String text = line.getString();
            // Drops the lines this method adds (the prefix line and any line equal to a type
            // description), so repeated calls do not duplicate them. Other lore keeps its order.
            if (!text.startsWith(LORE_PREFIX) && Arrays.stream(Type.values()).noneMatch(value -> value.description.equals(text))) lines.add(line);
        }
        lines.add(Component.literal(LORE_PREFIX + type.label).withStyle(ChatFormatting.LIGHT_PURPLE));
        lines.add(Component.literal(type.description).withStyle(ChatFormatting.GRAY));
        stack.set(DataComponents.LORE, new ItemLore(lines));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, Boolean.TRUE);

        if (type == Type.VITALITY && chest(stack)) {
            ItemAttributeModifiers attrs = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            // ADD_VALUE of 2.0 max health is one heart, applied only while the item is in the
            // chest slot group.
            attrs = attrs.withModifierAdded(Attributes.MAX_HEALTH, new AttributeModifier(VITALITY_MODIFIER, 2.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST);
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, attrs);
        }
    }

    /** Transfère le pouvoir de l'objet d'entrée à l'objet produit. */
    public static ItemStack inherit(ItemStack enchanted, ItemStack input) {
        Type type = get(input);
        // A power-less input or an empty result returns the result unchanged.
        if (type == null || enchanted.isEmpty()) return enchanted;
        // The same power already present is accepted; a different one throws.
        if (marked(enchanted) && get(enchanted) != type) throw new IllegalArgumentException("L'objet porte déjà un autre pouvoir astral.");
        if (type == Type.VITALITY && !chest(enchanted)) throw new IllegalArgumentException("Vitalité nécessite un plastron.");
        // Unlike apply, this mutates and returns the enchanted stack itself rather than a copy.
        CompoundTag tag = enchanted.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(TAG, type.id);
        enchanted.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        refreshLore(enchanted);
        return enchanted;
    }

    private static boolean chest(ItemStack stack) {
        // Items without an EQUIPPABLE component never count as chest pieces.
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == EquipmentSlot.CHEST;
    }
}
