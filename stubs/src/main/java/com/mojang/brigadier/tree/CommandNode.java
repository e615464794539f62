// Stand-in for the game engine's API: only the members this project uses.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommandNode<S> {
  private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

  public abstract String getName();

  public CommandNode<S> getChild(String name) {
    return children.get(name);
  }

  /**
   * Replaces a same-name child; Brigadier merges.
   */
  public void addChild(CommandNode<S> node) {
    children.put(node.getName(), node);
  }
}
