package fr.valvatra.protocol;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Sac porté, associé à chaque inventaire de joueur. */
public final class BackpackEquipment {
    /** Index du slot du sac dans l'inventaire du joueur. */
    public static final int SLOT = 43;
    /** Index du slot du sac dans l'InventoryMenu. */
    public static final int MENU_SLOT = 46;
    /** Identifiant du bouton d'ouverture du sac. */
    public static final int OPEN_BUTTON = 3901;

    /**
     * Keyed weakly by Inventory, so an entry disappears once its inventory is no longer
     * referenced. The map is synchronised for access across threads.
     */
    private static final Map<Inventory, ItemStack> EQUIPPED = Collections.synchronizedMap(new WeakHashMap<>());
    private BackpackEquipment() {}

    /** Lit le sac porté par l'inventaire fourni. */
    public static ItemStack get(Inventory inventory) { return EQUIPPED.getOrDefault(inventory, ItemStack.EMPTY); }

    /** Remplace, ou retire lorsque la pile est vide, le sac porté. */
    public static void set(Inventory inventory, ItemStack stack) {
        if (stack.isEmpty()) EQUIPPED.remove(inventory); else EQUIPPED.put(inventory, stack);
    }

    /** Sépare la quantité demandée du sac équipé et nettoie la référence si elle est vide. */
    public static ItemStack remove(Inventory inventory, int amount) {
        ItemStack stack = get(inventory);
        // split mutates the equipped stack in place, so the map entry shrinks along with it.
        ItemStack removed = stack.split(amount);
        if (stack.isEmpty()) set(inventory, ItemStack.EMPTY);
        return removed;
    }

    /** Retire complètement le sac porté et renvoie l'instance précédemment équipée. */
    public static ItemStack removeAll(Inventory inventory) {
        ItemStack stack = get(inventory);
        set(inventory, ItemStack.EMPTY);
        return stack;
    }

    /** Supprime uniquement si la référence testée est encore celle portée. */
    public static void remove(Inventory inventory, ItemStack expected) { if (get(inventory) == expected) set(inventory, ItemStack.EMPTY); }

    /** Accepte exactement un sac valvatra signé et possédant une identité. */
    public static boolean signed(ItemStack stack) {
        // Only a single bag carrying the mark, an id and a token can be equipped.
        return !stack.isEmpty() && stack.getCount() == 1 && BackpackItems.marked(stack)
                && BackpackItems.id(stack) != null && BackpackItems.token(stack) != null;
    }

    /** Persiste le sac porté sous son propre index de slot. */
    public static void save(Inventory inventory, ValueOutput.TypedOutputList<ItemStackWithSlot> slots) {
        ItemStack stack = get(inventory);
        if (!stack.isEmpty()) slots.add(new ItemStackWithSlot(SLOT, stack));
    }

    /** Recharge le sac porté, ou vide le slot. */
    public static void load(Inventory inventory, ValueInput.TypedInputList<ItemStackWithSlot> slots) {
        set(inventory, ItemStack.EMPTY);
        // The slot is cleared first, so a save without index SLOT leaves no bag. If several
        // entries use SLOT, the last one wins.
        for (ItemStackWithSlot slot : slots) if (slot.slot() == SLOT) set(inventory, slot.stack());
    }

    /** Projette le sac porté dans le monde et vide le slot. */
    public static void drop(Inventory inventory) {
        ItemStack stack = get(inventory);
        if (stack.isEmpty()) return;
        ItemEntity entity = inventory.player.createItemStackToDrop(stack, true, false);
        // The slot is emptied even when no entity is created, in which case the bag is lost.
        if (entity != null) inventory.player.level().addFreshEntity(entity);
        set(inventory, ItemStack.EMPTY);
    }

    /** Crée un slot 1/1 pour le sac porté, branché sur l'inventaire du joueur. */
    public static Slot createSlot(Inventory inventory) {
        // The slot at screen position 130,62 maps to inventory index SLOT and holds at most one
        // bag.
        return new Slot(inventory, SLOT, 130, 62) {
            @Override
            public boolean mayPlace(ItemStack stack) { return signed(stack); }
            @Override public int getMaxStackSize() { return 1; }
            @Override public int getMaxStackSize(ItemStack stack) { return 1; }
        };
    }

    /** Détermine si un slot doit passer par la logique de menu vanilla. */
    public static boolean ordinarySlot(Slot slot) {
        return !(slot.container instanceof Inventory) || slot.getContainerSlot() != SLOT;
    }

    /** Déplace le sac depuis le slot joueur ou le slot du sac ; null signifie différer à vanilla. */
    public static ItemStack quickMove(InventoryMenu menu, Player player, int slotId) {
        // Return values: null hands the move back to vanilla, EMPTY means nothing moved, and a
        // copy of the original means the move happened.
        if (slotId < 0 || slotId >= menu.slots.size()) return null;
        Slot slot = menu.getSlot(slotId);
        ItemStack current = slot.getItem();
        if (slotId == MENU_SLOT) {
            if (current.isEmpty()) return ItemStack.EMPTY;
            ItemStack original = current.copy();
            // Moves the worn bag into the first empty slot of indices 0 to 35, the main inventory
            // and hotbar. If none is free, nothing moves.
            for (int target = 0; target < 36; target++) {
                if (player.getInventory().getItem(target).isEmpty()) {
                    player.getInventory().setItem(target, current);
                    slot.set(ItemStack.EMPTY);
                    player.getInventory().setChanged();
                    return original;
                }
            }
            return ItemStack.EMPTY;
        }
        // Only a signed bag coming from the player's own slots 0 to 35 is equipped, and only when
        // no bag is already worn.
        if (slot.container != player.getInventory() || slot.getContainerSlot() >= 36 || !signed(current)) return null;
        if (!get(player.getInventory()).isEmpty()) return null;
        ItemStack original = current.copy();
        set(player.getInventory(), current);
        slot.set(ItemStack.EMPTY);
        player.getInventory().setChanged();
        return original;
    }
}
