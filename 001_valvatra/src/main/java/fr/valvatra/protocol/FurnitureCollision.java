/*
 * Gives furniture entities collision boxes, recognised by a marker in the insertion text of their
 * custom name. A "v2/<kind>/<turn>" marker selects boxes loaded once from a JSON resource and
 * pre-rotated for four turns. Otherwise an "x,y,z" marker gives one box of that size centred on
 * the entity's current box. size, box, refresh and parts all resolve the marker the same way, and
 * collisions turns the parts of nearby entities into voxel shapes.
 */
package fr.valvatra.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.level.EntityGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class FurnitureCollision {
  public static final String PREFIX = "valvatra:furniture/";

  /**
   * The parts are relative to the entity position, and bounds is their union.
   */
  private record Geometry(List<AABB> parts, AABB bounds) {}

  /**
   * Nested holder so the resource is loaded the first time Models is used. Any read or parse
   * failure surfaces as ExceptionInInitializerError.
   */
  private static class Models {
    static final Map<String, Geometry> ALL = load();

    static Map<String, Geometry> load() {
      try (InputStream in =
          FurnitureCollision.class.getResourceAsStream("/data/valvatra/furniture/shapes.json")) {
        JsonObject root =
            JsonParser.parseString(new String(Objects.requireNonNull(in).readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        HashMap<String, Geometry> out = new HashMap<>();
        for (var entry : root.entrySet()) {
          // Each kind is stored four times under "v2/<kind>/<turn>". Turn 1 maps (x, z) to (-z,
          // x), so a box spanning x 0..1 and z 0..2 becomes x -2..0 and z 0..1. Turn 2 negates
          // both axes and turn 3 maps (x, z) to (z, -x).
          for (int turn = 0; turn < 4; turn++) {
            ArrayList<AABB> boxes = new ArrayList<>();
            AABB bounds = null;
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
              JsonArray a = element.getAsJsonArray();
              // Each box is six numbers: the minimum x, y, z, then the maximum x, y, z.
              double x0 = a.get(0).getAsDouble(), y0 = a.get(1).getAsDouble(), z0 = a.get(2).getAsDouble();
              double x1 = a.get(3).getAsDouble(), y1 = a.get(4).getAsDouble(), z1 = a.get(5).getAsDouble();
              AABB b =
                  switch (turn) {
                    case 1 -> new AABB(-z1, y0, x0, -z0, y1, x1);
                    case 2 -> new AABB(-x1, y0, -z1, -x0, y1, -z0);
                    case 3 -> new AABB(z0, y0, -x1, z1, y1, -x0);
                    default -> new AABB(x0, y0, z0, x1, y1, z1);
                  };
              boxes.add(b);
              bounds = bounds == null ? b : bounds.minmax(b);
            }
            // A kind with no boxes gets no entry, so placementParts throws for it.
            if (!boxes.isEmpty())
              out.put("v2/" + entry.getKey() + "/" + turn, new Geometry(List.copyOf(boxes), Objects.requireNonNull(bounds)));
          }
        }
        return Map.copyOf(out);
      } catch (Exception ex) {
        throw new ExceptionInInitializerError(ex);
      }
    }
  }

  /**
   * Returns the text after PREFIX, or null when the entity has no custom name or the insertion
   * lacks the prefix.
   */
  private static String marker(Entity entity) {
    if (entity.getEntityData() == null) return null;
    Component name = entity.getCustomName();
    if (name == null) return null;
    String s = name.getStyle().getInsertion();
    return s != null && s.startsWith(PREFIX) ? s.substring(PREFIX.length()) : null;
  }

  private static Geometry geometry(Entity entity) {
    String marker = marker(entity);
    return marker != null && marker.startsWith("v2/") ? Models.ALL.get(marker) : null;
  }

  /**
   * When no geometry is found, the marker must be three comma-separated sizes, each finite, above
   * 0 and at most 8. For example, "1,0.5,2" gives [1, 0.5, 2]. A v2 marker without loaded geometry
   * splits into one part and gives null.
   */
  public static double[] size(Entity entity) {
    Geometry geometry = geometry(entity);
    if (geometry != null)
      return new double[] {
        geometry.bounds.getXsize(), geometry.bounds.getYsize(), geometry.bounds.getZsize()
      };
    String marker = marker(entity);
    if (marker == null) return null;
    try {
      String[] a = marker.split(",");
      if (a.length != 3) return null;
      double[] s = new double[3];
      for (int i = 0; i < 3; i++) {
        s[i] = Double.parseDouble(a[i]);
        if (!Double.isFinite(s[i]) || s[i] <= 0 || s[i] > 8) return null;
      }
      return s;
    } catch (RuntimeException ex) {
      return null;
    }
  }

  public static boolean solid(Entity entity) {
    return !entity.isRemoved() && size(entity) != null;
  }

  /**
   * Model bounds are offset from the entity position and are not centred. A sized marker keeps the
   * original's horizontal centre and bottom: with centre x 10.5 and width 1, the box spans x 10 to
   * 11.
   */
  public static AABB box(AABB original, Entity entity) {
    Geometry geometry = geometry(entity);
    if (geometry != null) return geometry.bounds.move(entity.position());
    double[] s = size(entity);
    if (s == null) return original;
    double x = (original.minX + original.maxX) / 2.0;
    double z = (original.minZ + original.maxZ) / 2.0;
    return new AABB(x - s[0] / 2, original.minY, z - s[2] / 2, x + s[0] / 2, original.minY + s[1], z + s[2] / 2);
  }

  /**
   * Entities without a usable marker keep their bounding box.
   */
  public static void refresh(Entity entity) {
    if (size(entity) != null) entity.setBoundingBox(box(entity.getBoundingBox(), entity));
  }

  /** Model boxes of a furniture kind at the given turn, moved to the given position. */
  public static List<AABB> placementParts(String kind, int turn, Vec3 position) {
    // floorMod wraps negative turns, so -1 selects turn 3.
    Geometry geometry = Models.ALL.get("v2/" + kind + "/" + Math.floorMod(turn, 4));
    if (geometry == null) throw new IllegalArgumentException("Missing furniture geometry: " + kind);
    return geometry.parts.stream().map(b -> b.move(position)).toList();
  }

  /**
   * Entities without model geometry, including those with sized markers, collide as their single
   * bounding box.
   */
  public static List<AABB> parts(Entity entity) {
    Geometry geometry = geometry(entity);
    if (geometry == null) return List.of(entity.getBoundingBox());
    return geometry.parts.stream().map(b -> b.move(entity.position())).toList();
  }

  /**
   * An area whose average edge is under 1e-7 yields no shapes. Without a mover the default
   * collidable selector is used; otherwise it is non-spectators the mover can collide with, and
   * the mover itself is excluded. The 1e-7 inflation makes parts that only touch the area count.
   */
  public static List<VoxelShape> collisions(EntityGetter level, Entity mover, AABB area) {
    if (area.getSize() < 1.0e-7) return List.of();
    Predicate<Entity> predicate =
        mover == null ? EntitySelector.CAN_BE_COLLIDED_WITH : EntitySelector.NO_SPECTATORS.and(mover::canCollideWith);
    List<Entity> entities = level.getEntities(mover, area.inflate(1.0e-7), predicate);
    if (entities.isEmpty()) return List.of();
    ArrayList<VoxelShape> shapes = new ArrayList<>();
    for (Entity entity : entities)
      for (AABB b : parts(entity))
        if (b.intersects(area.inflate(1.0e-7))) shapes.add(Shapes.create(b));
    return shapes;
  }
}
