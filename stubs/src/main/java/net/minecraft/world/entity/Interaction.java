// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Not pickable here, unlike the game's interaction entity.
 */
public final class Interaction extends Entity {
  public Interaction(EntityType<?> type, Level level) { super(type, level); }

  @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

  @Override protected void readAdditionalSaveData(ValueInput input) {}

  @Override protected void addAdditionalSaveData(ValueOutput output) {}
}
