// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.brigadier.tree;

public final class LiteralCommandNode<S> extends CommandNode<S> {
  private final String literal;

  public LiteralCommandNode(String literal) {
    this.literal = literal;
  }

  @Override
  public String getName() {
    return literal;
  }
}
