// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A click of an item on a block face. */
public final class UseOnContext {
  private final Level level;
  private final Player player;
  private final ItemStack stack;
  private final BlockPos pos;
  private final Direction face;

  /**
   * The hand is ignored here. The game's context keeps it.
   */
  public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos pos, Direction face) {
    this.level = level;
    this.player = player;
    this.stack = stack;
    this.pos = pos;
    this.face = face;
  }

  public Level getLevel() { return level; }

  public Player getPlayer() { return player; }

  public ItemStack getItemInHand() { return stack; }

  public BlockPos getClickedPos() { return pos; }

  public Direction getClickedFace() { return face; }
}
