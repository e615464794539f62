// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.brigadier;

import com.mojang.brigadier.tree.RootCommandNode;

public final class CommandDispatcher<S> {
  private final RootCommandNode<S> root = new RootCommandNode<>();

  public RootCommandNode<S> getRoot() {
    return root;
  }
}
