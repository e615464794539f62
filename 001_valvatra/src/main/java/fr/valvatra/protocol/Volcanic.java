/*
 * Defines the volcanic ore block, plus tool and armor materials derived from diamond, and helpers
 * that build item properties for them. armor() raises each piece's durability by 5 % and marks it
 * fire resistant. describe() only attaches lore lines and sets no behaviour, so callers chain it
 * onto properties built elsewhere. As in any static initializer, ORE_ID must stay before ORE and
 * REPAIR before the materials.
 */
package fr.valvatra.protocol;

import java.util.ArrayList;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Volcanic {

    public static final Identifier ORE_ID =
            Identifier.fromNamespaceAndPath("valvatra", "volcanic_ore");

    public static final Block ORE = ore();

    public static final TagKey<Item> REPAIR =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("valvatra", "volcanic_repair"));

    /** Performances du diamant avec une durabilité de base majorée de 5 %. */
    public static final ToolMaterial TOOL = new ToolMaterial(
            ToolMaterial.DIAMOND.incorrectBlocksForDrops(),
            (int) Math.round(ToolMaterial.DIAMOND.durability() * 1.05),
            ToolMaterial.DIAMOND.speed(),
            ToolMaterial.DIAMOND.attackDamageBonus(),
            ToolMaterial.DIAMOND.enchantmentValue(),
            REPAIR);

    /**
     * Diamond stats except a base durability of 33; the 5 % bonus for armor is applied per piece
     * in armor() rather than here.
     */
    public static final ArmorMaterial ARMOR = new ArmorMaterial(
            33,
            ArmorMaterials.DIAMOND.defense(),
            ArmorMaterials.DIAMOND.enchantmentValue(),
            ArmorMaterials.DIAMOND.equipSound(),
            ArmorMaterials.DIAMOND.toughness(),
            ArmorMaterials.DIAMOND.knockbackResistance(),
            REPAIR,
            ResourceKey.create(EquipmentAssets.ROOT_ID,
                    Identifier.fromNamespaceAndPath("valvatra", "volcanic")));

    public static Item.Properties armor(ArmorType type) {
        // getDurability turns the base 33 into the piece's value, which is then raised 5 % and
        // rounded; if it returned 528, the result would be 554, from 554.4. The durability call
        // comes after humanoidArmor so that this value is the one kept.
        int durability = (int) Math.round(type.getDurability(ARMOR.durability()) * 1.05);
        return new Item.Properties()
                .humanoidArmor(ARMOR, type)
                .durability(durability)
                .fireResistant();
    }

    public static Item.Properties describe(Item.Properties properties, boolean armor,
                                            boolean equipment) {
        // Lines appear in a fixed order: the equipment note, then the armor note, then the fire
        // line that every call adds, so the lore always has at least one line.
        ArrayList<Component> lines = new ArrayList<>();
        if (equipment) {
            lines.add(Component.literal("Performances du diamant · durabilité de base +5 %"));
        }
        if (armor) {
            lines.add(Component.literal("Feu et lave : −3,75 % par pièce (−15 % au complet)"));
        }
        lines.add(Component.literal("Cet objet ne brûle pas dans le feu ou la lave."));
        return properties.component(DataComponents.LORE, new ItemLore(lines));
    }

    private static Block ore() {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ORE_ID);
        // Same base and strength as the vanadinite ore, but a plain Block with a constant light
        // level of 3, so it has no particle effect.
        Block block = new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE)
                .setId(key)
                .strength(4.5F, 6.0F)
                .lightLevel(state -> 3));
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }
}
