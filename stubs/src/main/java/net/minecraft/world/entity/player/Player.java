// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
  private static final EntityType<Player> TYPE = new EntityType<>("player", EntityDimensions.scalable(0.6F, 1.8F));
  private final GameProfile gameProfile;
  private final Inventory inventory = new Inventory(this);
  private final Abilities abilities = new Abilities();
  public final InventoryMenu inventoryMenu;
  public AbstractContainerMenu containerMenu;

  protected Player(Level level, GameProfile gameProfile) {
    super(TYPE, level);
    this.gameProfile = gameProfile;
    setUUID(gameProfile.id());
    inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
    containerMenu = inventoryMenu;
  }

  public GameProfile getGameProfile() { return gameProfile; }

  @Override public Component getName() { return Component.literal(gameProfile.name()); }

  public Inventory getInventory() { return inventory; }

  public Abilities getAbilities() { return abilities; }

  public boolean hasInfiniteMaterials() { return abilities.instabuild; }

  /** Main hand: the selected hotbar slot; off hand: slot 40. */
  @Override public ItemStack getItemInHand(InteractionHand hand) {
    return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : 40);
  }

  @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
    inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : 40, stack);
  }

  /** The item thrown from eye height; none for an empty stack. */
  public ItemEntity createItemStackToDrop(ItemStack stack, boolean randomly, boolean thrownByPlayer) {
    // Drops at a fixed 1.32 above the feet and ignores both flags, whereas the engine uses eye
    // height minus 0.3, so pose shifts it, and sets pickup delay, thrower and throw motion from
    // the flags.
    return stack.isEmpty() ? null : new ItemEntity(level(), getX(), getY() + 1.32, getZ(), stack);
  }
}
