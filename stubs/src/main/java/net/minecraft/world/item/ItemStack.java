// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/** An item, a count and the components that differ from the item defaults. */
public final class ItemStack {
  private static final Object REMOVED = new Object();
  public static final ItemStack EMPTY = new ItemStack(null, 0, new HashMap<>());
  /** Reads the JSON form {"id", "count", "components"}; no id or air gives EMPTY. */
  public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
    // Casts the input to a Gson element whatever the ops, so only JSON input decodes; the engine's
    // codec goes through the ops and so also reads NBT.
    @Override public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
      try {
        ItemStack stack = fromJson((JsonElement) input);
        return () -> stack;
      } catch (RuntimeException e) {
        return () -> { throw new IllegalStateException("Objet illisible : " + input, e); };
      }
    }
  };

  private final Item item;
  private int count;
  private final Map<DataComponentType<?>, Object> patch;

  public ItemStack(ItemLike item) { this(item, 1); }

  public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new HashMap<>()); }

  private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> patch) {
    this.item = item;
    this.count = count;
    this.patch = patch;
  }

  public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

  public Item getItem() { return isEmpty() ? Items.AIR : item; }

  public boolean is(Item other) { return getItem() == other; }

  public int getCount() { return isEmpty() ? 0 : count; }

  public void setCount(int count) { this.count = count; }

  public void grow(int n) { count += n; }

  public void shrink(int n) { count -= n; }

  public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

  @SuppressWarnings("unchecked")
  public <T> T get(DataComponentType<? extends T> type) {
    Object value = patch.containsKey(type) ? patch.get(type) : item == null ? null : item.components.get(type);
    return value == REMOVED ? null : (T) value;
  }

  public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
    T value = get(type);
    return value != null ? value : fallback;
  }

  public boolean has(DataComponentType<?> type) { return get(type) != null; }

  /** Sets the component (null removes it) and returns the previous value. */
  public <T> T set(DataComponentType<T> type, T value) {
    T old = get(type);
    put(type, value);
    return old;
  }

  public <T> T remove(DataComponentType<? extends T> type) {
    T old = get(type);
    put(type, null);
    return old;
  }

  private void put(DataComponentType<?> type, Object value) {
    Object base = item == null ? null : item.components.get(type);
    if (Objects.equals(value, base)) patch.remove(type);
    else patch.put(type, value == null ? REMOVED : value);
  }

  public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(patch)); }

  public ItemStack copyWithCount(int n) {
    ItemStack copy = copy();
    if (!copy.isEmpty()) copy.count = n;
    return copy;
  }

  /** Same components on another item. */
  public ItemStack transmuteCopy(ItemLike other, int n) {
    return isEmpty() ? EMPTY : new ItemStack(other.asItem(), n, new HashMap<>(patch));
  }

  /** Takes up to n items off this stack into a new one. */
  public ItemStack split(int n) {
    int taken = Math.min(n, getCount());
    ItemStack part = copyWithCount(taken);
    shrink(taken);
    return part;
  }

  public Component getHoverName() {
    Component name = get(DataComponents.CUSTOM_NAME);
    return name != null ? name : getOrDefault(DataComponents.ITEM_NAME, Component.empty());
  }

  public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
    return a.getItem() == b.getItem() && (a.isEmpty() || a.patch.equals(b.patch));
  }

  public static boolean matches(ItemStack a, ItemStack b) {
    return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
  }

  @Override public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }

  private static ItemStack fromJson(JsonElement json) {
    JsonObject o = json.getAsJsonObject();
    if (!o.has("id")) return EMPTY;
    Identifier id = Identifier.parse(o.get("id").getAsString());
    // The items register when Items loads, as the engine's bootstrap does at start.
    Item air = Items.AIR;
    Item item = BuiltInRegistries.ITEM.getValue(id);
    if (item == air && !id.getPath().equals("air")) throw new IllegalArgumentException("Objet inconnu : " + id);
    ItemStack stack = new ItemStack(item, o.has("count") ? o.get("count").getAsInt() : 1);
    if (o.has("components")) for (var e : o.getAsJsonObject("components").entrySet()) {
      JsonElement v = e.getValue();
      // Only these seven components are read and any other key is skipped silently, whereas the
      // engine decodes every registered component type and rejects unknown ones.
      switch (Identifier.parse(e.getKey()).getPath()) {
        case "custom_name" -> stack.set(DataComponents.CUSTOM_NAME, text(v));
        case "item_name" -> stack.set(DataComponents.ITEM_NAME, text(v));
        case "lore" -> {
          ArrayList<Component> lines = new ArrayList<>();
          for (JsonElement line : v.getAsJsonArray()) lines.add(text(line));
          stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        case "enchantment_glint_override" -> stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, v.getAsBoolean());
        case "max_stack_size" -> stack.set(DataComponents.MAX_STACK_SIZE, v.getAsInt());
        case "item_model" -> stack.set(DataComponents.ITEM_MODEL, Identifier.parse(v.getAsString()));
        case "custom_data" -> stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag(v.getAsJsonObject())));
        default -> {}
      }
    }
    return stack;
  }

  /**
   * Keeps only a bare string or the top-level text field, dropping the style, children and
   * translations that the engine's text codec keeps.
   */
  private static Component text(JsonElement v) {
    return Component.literal(v.isJsonPrimitive() ? v.getAsString()
        : v.getAsJsonObject().has("text") ? v.getAsJsonObject().get("text").getAsString() : "");
  }

  /**
   * Arrays and nulls are skipped and a number such as 1.5 is cut to the int 1, whereas the
   * engine's conversion keeps lists and fractional values.
   */
  private static CompoundTag tag(JsonObject o) {
    CompoundTag tag = new CompoundTag();
    for (var e : o.entrySet()) {
      JsonElement v = e.getValue();
      if (v.isJsonObject()) tag.put(e.getKey(), tag(v.getAsJsonObject()));
      else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) tag.putBoolean(e.getKey(), v.getAsBoolean());
      else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) tag.putInt(e.getKey(), v.getAsInt());
      else if (v.isJsonPrimitive()) tag.putString(e.getKey(), v.getAsString());
    }
    return tag;
  }
}
