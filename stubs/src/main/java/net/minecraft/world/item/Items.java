// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;

/** Items registered in BuiltInRegistries.ITEM under their ids. */
public final class Items {
  public static final Item AIR = register("minecraft", "air", 64);
  /**
   * Block items such as this one are plain items here, so using one on a block returns PASS
   * instead of placing the block as the engine's BlockItem does.
   */
  public static final Item ANVIL = register("minecraft", "anvil", 64);
  public static final Item BOOK = register("minecraft", "book", 64);
  public static final Item BRICKS = register("minecraft", "bricks", 64);
  public static final Item BUCKET = register("minecraft", "bucket", 16);
  public static final Item CHARCOAL = register("minecraft", "charcoal", 64);
  public static final Item CLOCK = register("minecraft", "clock", 64);
  public static final Item COAL = register("minecraft", "coal", 64);
  public static final Item DIAMOND = register("minecraft", "diamond", 64);
  public static final Item ENDER_PEARL = register("minecraft", "ender_pearl", 16);
  public static final Item EXPERIENCE_BOTTLE = register("minecraft", "experience_bottle", 64);
  public static final Item GOLD_INGOT = register("minecraft", "gold_ingot", 64);
  public static final Item GOLD_NUGGET = register("minecraft", "gold_nugget", 64);
  public static final Item GRASS_BLOCK = register("minecraft", "grass_block", 64);
  public static final Item HAY_BLOCK = register("minecraft", "hay_block", 64);
  /**
   * Tools here carry only a stack size of 1; the engine's swords, axes and pickaxes also get
   * durability, tool and attribute components.
   */
  public static final Item IRON_AXE = register("minecraft", "iron_axe", 1);
  public static final Item IRON_INGOT = register("minecraft", "iron_ingot", 64);
  public static final Item IRON_PICKAXE = register("minecraft", "iron_pickaxe", 1);
  public static final Item IRON_SWORD = register("minecraft", "iron_sword", 1);
  public static final Item LAPIS_LAZULI = register("minecraft", "lapis_lazuli", 64);
  public static final Item LEATHER = register("minecraft", "leather", 64);
  public static final Item LECTERN = register("minecraft", "lectern", 64);
  public static final Item LODESTONE = register("minecraft", "lodestone", 64);
  public static final Item NAME_TAG = register("minecraft", "name_tag", 64);
  public static final Item NETHER_STAR = register("minecraft", "nether_star", 64);
  public static final Item OAK_DOOR = register("minecraft", "oak_door", 64);
  public static final Item OAK_LOG = register("minecraft", "oak_log", 64);
  public static final Item PAPER = register("minecraft", "paper", 64);
  public static final Item PLAYER_HEAD = register("minecraft", "player_head", 64);
  public static final Item RAW_COPPER = register("minecraft", "raw_copper", 64);
  public static final Item RAW_GOLD = register("minecraft", "raw_gold", 64);
  public static final Item RAW_IRON = register("minecraft", "raw_iron", 64);
  public static final Item SADDLE = register("minecraft", "saddle", 1);
  public static final Item SKELETON_SKULL = register("minecraft", "skeleton_skull", 64);
  public static final Item SMITHING_TABLE = register("minecraft", "smithing_table", 64);
  public static final Item STICK = register("minecraft", "stick", 64);
  public static final Item STONE_BRICKS = register("minecraft", "stone_bricks", 64);
  public static final Item WATER_BUCKET = register("minecraft", "water_bucket", 1);
  public static final Item WHEAT = register("minecraft", "wheat", 64);
  public static final Item WOODEN_AXE = register("minecraft", "wooden_axe", 1);
  public static final Item WOODEN_PICKAXE = register("minecraft", "wooden_pickaxe", 1);
  public static final Item WRITABLE_BOOK = register("minecraft", "writable_book", 1);
  // Members added by the project's engine patch.
  public static final Item TERRITORY_DUST = register("valvatra", "territory_dust", 64);
  public static final Item TERRITORY_CRYSTAL = register("valvatra", "territory_crystal", 64);
  public static final Item VANADINITE = register("valvatra", "vanadinite", 64);
  public static final Item VANADINITE_ORE = register("valvatra", "vanadinite_ore", 64);
  public static final Item VOLCANIC_RAW = register("valvatra", "volcanic_raw", 64);
  public static final Item VOLCANIC_INGOT = register("valvatra", "volcanic_ingot", 64);
  public static final Item VOLCANIC_ORE = register("valvatra", "volcanic_ore", 64);
  public static final Item VALVATRA_STEAM_CAR = register("valvatra", "steam_car", 1);
  public static final Item VALVATRA_BERLINE = register("valvatra", "berline", 1);
  public static final Item VALVATRA_OMNIBUS = register("valvatra", "omnibus", 1);
  public static final Item VALVATRA_LUXURY_CAR = register("valvatra", "luxury_car", 1);
  public static final Item VANADINITE_SWORD = register("valvatra", "vanadinite_sword", 1);
  public static final Item VANADINITE_PICKAXE = register("valvatra", "vanadinite_pickaxe", 1);
  public static final Item VANADINITE_AXE = register("valvatra", "vanadinite_axe", 1);
  public static final Item VANADINITE_SHOVEL = register("valvatra", "vanadinite_shovel", 1);
  public static final Item VANADINITE_HOE = register("valvatra", "vanadinite_hoe", 1);
  public static final Item VANADINITE_HELMET = register("valvatra", "vanadinite_helmet", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.HELMET));
  public static final Item VANADINITE_CHESTPLATE = register("valvatra", "vanadinite_chestplate", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE));
  public static final Item VANADINITE_LEGGINGS = register("valvatra", "vanadinite_leggings", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.LEGGINGS));
  public static final Item VANADINITE_BOOTS = register("valvatra", "vanadinite_boots", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.BOOTS));
  public static final Item VOLCANIC_SWORD = register("valvatra", "volcanic_sword", 1);
  public static final Item VOLCANIC_PICKAXE = register("valvatra", "volcanic_pickaxe", 1);
  public static final Item VOLCANIC_AXE = register("valvatra", "volcanic_axe", 1);
  public static final Item VOLCANIC_SHOVEL = register("valvatra", "volcanic_shovel", 1);
  public static final Item VOLCANIC_HOE = register("valvatra", "volcanic_hoe", 1);
  public static final Item VOLCANIC_HELMET = register("valvatra", "volcanic_helmet", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.HELMET));
  public static final Item VOLCANIC_CHESTPLATE = register("valvatra", "volcanic_chestplate", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE));
  public static final Item VOLCANIC_LEGGINGS = register("valvatra", "volcanic_leggings", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.LEGGINGS));
  public static final Item VOLCANIC_BOOTS = register("valvatra", "volcanic_boots", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.BOOTS));

  private Items() {}

  /**
   * Items made here lack the common defaults the engine gives every item, such as empty lore,
   * empty enchantments and a repair cost of 0, so has() on those is false here but true in the
   * engine.
   */
  private static Item register(String namespace, String path, int stack) {
    return register(namespace, path, new Item.Properties().stacksTo(stack));
  }

  private static Item register(String namespace, String path, Item.Properties properties) {
    ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(namespace, path));
    return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
  }
}
