// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.brigadier.tree;

public final class RootCommandNode<S> extends CommandNode<S> {
  @Override
  public String getName() {
    return "";
  }
}
