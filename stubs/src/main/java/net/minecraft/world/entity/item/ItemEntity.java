// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ItemEntity extends Entity {
  private static final EntityType<ItemEntity> TYPE = new EntityType<>("item", EntityDimensions.scalable(0.25F, 0.25F));
  private final ItemStack item;

  public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
    super(TYPE, level);
    setPos(x, y, z);
    this.item = item;
  }

  public ItemStack getItem() { return item; }

  @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

  /**
   * Saves and loads nothing, unlike the engine's ItemEntity, which stores its stack, age and
   * pickup delay.
   */
  @Override protected void readAdditionalSaveData(ValueInput input) {}

  @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
