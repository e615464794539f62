// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
  public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("max_health"));

  private Attributes() {}
}
