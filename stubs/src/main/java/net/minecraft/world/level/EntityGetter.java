// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
  List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate);
}
