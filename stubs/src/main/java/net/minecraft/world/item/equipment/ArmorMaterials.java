// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item.equipment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;

public interface ArmorMaterials {
  /**
   * Defense has no BODY entry, while the game's diamond material also defines body armour.
   */
  ArmorMaterial DIAMOND = new ArmorMaterial(33,
      Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3), 10,
      Holder.direct(SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("item.armor.equip_diamond"))), 2.0F, 0.0F,
      TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_diamond_armor")),
      ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.withDefaultNamespace("diamond")));
}
