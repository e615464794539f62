/*
 * Stores a backpack's state (tier, colour, and either an id and token or a preview flag) in a
 * compound under TAG inside an item stack's custom data, and reads it back. The readers go through
 * marked and return -1, "brown" or null on stacks without that compound. withState is the one
 * writer: it turns any source stack into the tier's item and rewrites model, name and lore to
 * match.
 */
package fr.valvatra.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class BackpackItems {
  public static final String TAG = "valvatra_backpack";
  /**
   * The array index is the tier number; LABELS uses the same index, and capacity and the model
   * path both derive from it.
   */
  public static final String[] TIERS = {
    "leather", "copper", "iron", "gold", "diamond", "netherite",
  };
  public static final String[] LABELS = {
    "Cuir", "Cuivre", "Fer", "Or", "Diamant", "Netherite",
  };
  /**
   * withState rejects any colour outside this set, and the colour is used as a segment of the item
   * model path.
   */
  public static final Set<String> COLORS =
      Set.of(
          "white",
          "orange",
          "magenta",
          "light_blue",
          "yellow",
          "lime",
          "pink",
          "gray",
          "light_gray",
          "cyan",
          "purple",
          "blue",
          "brown",
          "green",
          "red",
          "black");

  private BackpackItems() {}

  /**
   * Works on a copy of the custom data. It only checks that the key exists, not what it holds.
   */
  public static boolean marked(ItemStack stack) {
    return stack != null
        && !stack.isEmpty()
        && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
            .copyTag()
            .contains(TAG);
  }

  private static CompoundTag tag(ItemStack stack) {
    return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
        .copyTag()
        .getCompoundOrEmpty(TAG);
  }

  /**
   * A missing or malformed value makes UUID.fromString throw, which is turned into null.
   */
  private static UUID uuid(ItemStack stack, String key) {
    try {
      return UUID.fromString(tag(stack).getStringOr(key, ""));
    } catch (Exception ignored) {
      return null;
    }
  }

  public static UUID id(ItemStack stack) {
    return marked(stack) ? uuid(stack, "id") : null;
  }

  /**
   * The stack must be non-null here, since isEmpty is called before marked. True for a marked
   * stack without a readable id, such as one built by preview, or for any stack carrying the
   * TAG_craft key.
   */
  public static boolean previewResult(ItemStack stack) {
    return !stack.isEmpty()
        && (marked(stack) && id(stack) == null
            || stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .contains(TAG + "_craft"));
  }

  public static UUID token(ItemStack stack) {
    return marked(stack) ? uuid(stack, "token") : null;
  }

  /**
   * Returns -1 when the stack is unmarked or has no stored tier.
   */
  public static int tier(ItemStack stack) {
    return marked(stack) ? tag(stack).getIntOr("tier", -1) : -1;
  }

  public static String color(ItemStack stack) {
    return marked(stack) ? tag(stack).getStringOr("color", "brown") : "brown";
  }

  /**
   * Each tier adds one 9-slot row. For example, tier 2 (iron) gives 27 and netherite gives 54.
   * Outside 0 to 5 it throws.
   */
  public static int capacity(int tier) {
    if (tier < 0 || tier >= TIERS.length) throw new IllegalArgumentException("Taille de sac invalide.");
    return 9 * (tier + 1);
  }

  /**
   * Passes no id or token, so the result carries the preview flag instead.
   */
  public static ItemStack preview(int tier, String color) {
    return withState(new ItemStack(AdventureItems.backpack(tier)), null, null, tier, color);
  }

  public static ItemStack withState(
      ItemStack source, UUID id, UUID token, int tier, String color) {
    // Called for its range check only, so TIERS[tier] and LABELS[tier] below cannot go out of
    // bounds.
    capacity(tier);
    if (!COLORS.contains(color)) throw new IllegalArgumentException("Couleur de sac invalide.");
    // Keeps the source's other components on a single copy of the tier's item, so upgrading a bag
    // does not drop its data.
    ItemStack result = source.transmuteCopy(AdventureItems.backpack(tier), 1);
    CompoundTag root =
        result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    CompoundTag state = new CompoundTag();
    state.putInt("tier", tier);
    state.putString("color", color);
    // Both UUIDs are needed. If either is null, the bag is stored as a preview with neither.
    if (id != null && token != null) {
      state.putString("id", id.toString());
      state.putString("token", token.toString());
    } else {
      state.putBoolean("preview", true);
    }
    // Drops the crafting marker once real state is written, so previewResult no longer matches by
    // that key.
    root.remove(TAG + "_craft");
    root.put(TAG, state);
    result.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    result.set(DataComponents.MAX_STACK_SIZE, 1);
    result.set(
        DataComponents.ITEM_MODEL,
        Identifier.fromNamespaceAndPath("valvatra", "backpack/" + TIERS[tier] + "/" + color));
    // The name counts as default when it is absent, or when it equals "Sac <label>" or, ignoring
    // case, "Sac en <label>" for any tier. Only then is it replaced, so a bag named "Sac Fer"
    // moved to tier 4 becomes "Sac Diamant", while a player-chosen name is kept.
    Component name = source.get(DataComponents.CUSTOM_NAME);
    boolean defaultName =
        name == null
            || Arrays.stream(LABELS)
                .anyMatch(
                    value ->
                        name.getString().equals("Sac " + value)
                            || name.getString().equalsIgnoreCase("Sac en " + value));
    if (defaultName) result.set(DataComponents.CUSTOM_NAME, Component.literal("Sac " + LABELS[tier]));
    ArrayList<Component> lore = new ArrayList<>();
    // Removes capacity lines in both the current and the "Rangement" wording before adding a fresh
    // one, so repeated calls leave exactly one. Tier 1, for example, gets "18 cases · utiliser en
    // main pour ouvrir".
    for (Component line : source.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) {
      if (!line.getString()
              .matches(
                  "[0-9]+ cases · utiliser en main pour ouvrir")
          && !line.getString()
              .matches("Rangement : (9|18|27|36|45|54) cases\\.")) lore.add(line);
    }
    lore.add(
        Component.literal(
            capacity(tier)
                + " cases · utiliser en main pour ouvrir"));
    result.set(DataComponents.LORE, new ItemLore(lore));
    return result;
  }

  /**
   * Only stacks that are not backpacks may go inside a backpack.
   */
  public static boolean canBeNested(ItemStack stack) {
    return !marked(stack);
  }
}
