/*
 * Handles creative-inventory clicks that involve a signed royal fragment, recognised by its item
 * and a custom-data key, by replaying them on the player's survival inventory menu. click maps the
 * clicked slot to that menu's index and checks whether the slot stack, the carried stack or a swap
 * source is signed. A middle-click clone is handled on its own; any other input is sent through
 * handleContainerInput with containerMenu pointed at the inventory menu. The static routing flag
 * is set only during that call, so echoAllowed can refuse echoes it triggers.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.AdventureItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Redirige les clics créatifs touchant un fragment royal signé vers le menu d'inventaire natif. */
public final class RoyalFragmentCreativeControls
{
    /**
     * True only while click forwards an input; read by echoAllowed.
     */
    private static boolean routing;

    private RoyalFragmentCreativeControls()
    {
    }

    /**
     * Signed means a non-empty fragment whose custom data has the marker key; only the key's
     * presence is checked, not its value.
     */
    static boolean signed(ItemStack stack)
    {
        return !stack.isEmpty() && stack.is(AdventureItems.royalFragment())
                && stack.getOrDefault(DataComponents.CUSTOM_DATA,
                        CustomData.EMPTY)
                        .copyTag().contains("valvatra_royal_fragment");
    }

    /**
     * A signed fragment counts as catalogue only when its catalogue string equals the local
     * player's UUID; false when there is no local player.
     */
    static boolean catalogue(ItemStack stack)
    {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null || !signed(stack))
            return false;
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA,
                CustomData.EMPTY).copyTag();
        return tag.getStringOr("valvatra_royal_catalogue", "")
                .equals(p.getUUID().toString());
    }

    /** Autorise l'écho natif, sauf pendant un routage ou pour un fragment signé. */
    public static boolean echoAllowed(int menuIndex, ItemStack stack)
    {
        return !routing && !signed(stack);
    }

    public static boolean click(CreativeModeInventoryScreen screen, Slot slot,
            int slotId, int button, ContainerInput input)
    {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer p = minecraft.player;
        // false leaves the click to the creative screen; true means it was consumed here.
        if (p == null || minecraft.gameMode == null || !p.isCreative())
            return false;
        // With a slot, its container index is used; with no slot, the raw slotId.
        int target = slot == null ? slotId : slot.getContainerSlot();
        if (!screen.isInventoryOpen())
        {
            // Hors de l'onglet inventaire : on retrouve l'emplacement équivalent du menu natif.
            if (slot == null || slot.container != p.getInventory())
                return false;
            // Looks for the inventory-menu slot on the same player inventory index; no match
            // leaves the click to the creative screen.
            target = -1;
            for (Slot nativeSlot : p.inventoryMenu.slots)
                if (nativeSlot.container == p.getInventory()
                        && nativeSlot.getContainerSlot() == slot.getContainerSlot())
                {
                    target = nativeSlot.index;
                    break;
                }
            if (target < 0)
                return false;
        }
        Slot nativeSlot = target >= 0 && target < p.inventoryMenu.slots.size()
                ? p.inventoryMenu.getSlot(target) : null;
        // Routed when the stack in the matching slot or the carried stack is signed.
        boolean routed = nativeSlot != null && signed(nativeSlot.getItem())
                || signed(p.inventoryMenu.getCarried());
        // A number-key swap (hotbar 0 to 8) or an offhand swap (40) also counts when the stack
        // being swapped in is signed.
        if (input == ContainerInput.SWAP && (button >= 0 && button <= 8 || button == 40))
            routed |= signed(p.getInventory().getItem(button));
        if (!routed)
            return false;
        // Clone is consumed even when nothing is copied: a copy of one is made only for this
        // player's catalogue fragment with an empty cursor, into the first empty main inventory
        // slot (0 to 35).
        if (input == ContainerInput.CLONE)
        {
            if (nativeSlot != null && catalogue(nativeSlot.getItem())
                    && p.inventoryMenu.getCarried().isEmpty())
                for (Slot destination : p.inventoryMenu.slots)
                    if (destination.container == p.getInventory()
                            && destination.getContainerSlot() >= 0
                            && destination.getContainerSlot() < 36
                            && destination.getItem().isEmpty())
                    {
                        minecraft.gameMode.handleCreativeModeItemAdd(
                                nativeSlot.getItem().copyWithCount(1),
                                destination.index);
                        break;
                    }
            return true;
        }
        // Indices beyond the inventory menu are consumed without any action.
        if (target >= p.inventoryMenu.slots.size())
            return true;
        // containerMenu is swapped so the input applies to the inventory menu; finally restores it
        // and clears the flag even if the call throws.
        AbstractContainerMenu previous = p.containerMenu;
        routing = true;
        try
        {
            p.containerMenu = p.inventoryMenu;
            minecraft.gameMode.handleContainerInput(p.inventoryMenu.containerId,
                    target, button, input, p);
            // Sends the inventory menu's slot changes on right after the input.
            p.inventoryMenu.broadcastChanges();
        }
        finally
        {
            p.containerMenu = previous;
            routing = false;
        }
        return true;
    }
}
