/*
 * Defines the vanadinite ore block, plus tool and armor materials that share one repair tag.
 * Static fields initialize top to bottom, so ORE_ID must stay above ORE, whose registration in
 * ore() reads it, and REPAIR must stay above the two materials that take it. ore() registers the
 * block in the block registry as soon as the class loads.
 */
package fr.valvatra.protocol;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class Vanadinite {

    public static final Identifier ORE_ID =
            Identifier.fromNamespaceAndPath("valvatra", "vanadinite_ore");

    public static final Block ORE = ore();

    public static final TagKey<Item> REPAIR =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("valvatra", "vanadinite_repair"));

    /**
     * Arguments follow the order shown by Volcanic's accessors: diamond's incorrect-block tag,
     * durability 1800, speed 8.5, attack bonus 3.5, enchantment value 10, then the repair tag.
     */
    public static final ToolMaterial TOOL = new ToolMaterial(
            ToolMaterial.DIAMOND.incorrectBlocksForDrops(),
            1800,
            8.5F,
            3.5F,
            10,
            REPAIR);

    /**
     * Base durability 38 with diamond defense and equip sound, enchantment value 10, toughness 2.5
     * and no knockback resistance; the asset key points at valvatra:vanadinite.
     */
    public static final ArmorMaterial ARMOR = new ArmorMaterial(
            38,
            ArmorMaterials.DIAMOND.defense(),
            10,
            ArmorMaterials.DIAMOND.equipSound(),
            2.5F,
            0.0F,
            REPAIR,
            ResourceKey.create(EquipmentAssets.ROOT_ID,
                    Identifier.fromNamespaceAndPath("valvatra", "vanadinite")));

    private static Block ore() {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ORE_ID);
        // Starts from a full copy of deepslate diamond ore, and the id must be set on the
        // properties before the block is constructed; the light level is a constant 7 whatever the
        // state.
        VanadiniteOreBlock block = new VanadiniteOreBlock(BlockBehaviour.Properties
                .ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE)
                .setId(key)
                .strength(4.5F, 6.0F)
                .lightLevel(state -> 7));
        return Registry.register(BuiltInRegistries.BLOCK, key, block);
    }

    /** Minerai émettant de temps à autre une particule de poussière rouge sur une face dégagée. */
    public static final class VanadiniteOreBlock extends Block {

        public VanadiniteOreBlock(Properties properties) {
            super(properties);
        }

        @Override
        public void animateTick(BlockState state, Level level, BlockPos position,
                                RandomSource random) {
            // Only about one call in three goes on, since nextInt(3) returns 0, 1 or 2 and only 0
            // passes.
            if (random.nextInt(3) != 0) {
                return;
            }
            // Picks one of the six faces uniformly; a face covered by a solid-rendering neighbour
            // is skipped, so fully buried ore emits nothing.
            Direction direction = Direction.values()[random.nextInt(6)];
            if (level.getBlockState(position.relative(direction)).isSolidRender()) {
                return;
            }
            double x = position.getX() + random.nextDouble();
            double y = position.getY() + random.nextDouble();
            double z = position.getZ() + random.nextDouble();
            // Place la particule juste à l'extérieur de la face choisie.
            switch (direction.getAxis()) {
                // For EAST, step +1 gives x = X + 1.03, just 0.03 past the face, while the other
                // two coordinates keep their random spread across the block.
                case X -> x = position.getX() + 0.5 + 0.53 * direction.getStepX();
                case Y -> y = position.getY() + 0.5 + 0.53 * direction.getStepY();
                case Z -> z = position.getZ() + 0.5 + 0.53 * direction.getStepZ();
            }
            // Zero velocity leaves the dust where it spawns.
            level.addParticle(DustParticleOptions.REDSTONE, x, y, z, 0.0, 0.0, 0.0);
        }
    }
}
