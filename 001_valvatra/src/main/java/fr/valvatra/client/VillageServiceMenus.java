/*
 * Decides whether a vanilla chest screen should be shown as a VillageServiceScreen, by matching
 * its title and row count to a Profile that lists an art key and which slot indices hold
 * information and actions. decorate checks a screen as it opens, and tick rechecks a plain
 * ContainerScreen that is already open so it can be swapped once its items arrive. A swap needs a
 * matching profile, and then either a building-preview insertion on the title (checked only in
 * decorate) or slot contents that pass populated. The same menu and title are passed to the new
 * screen.
 */
package fr.valvatra.client;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class VillageServiceMenus {
    private VillageServiceMenus() {}

    /**
     * key selects special cases in populated; a filled slot that is in neither information nor
     * actions makes populated reject the menu.
     */
    public record Profile(String key, String artwork, Set<Integer> information, Set<Integer> actions) {}

    /**
     * Duplicates collapse, so slots(4, 4) gives {4}; the result is unmodifiable.
     */
    private static Set<Integer> slots(int... values) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int value : values) {
            result.add(value);
        }
        return Set.copyOf(result);
    }

    /**
     * Adds 0 to end - 1 and then the extras, merging repeats: range(45, 45, 49, 53) gives slots 0
     * to 45 plus 49 and 53, and range(18, 22) gives 0 to 17 plus 22.
     */
    private static Set<Integer> range(int end, int... extras) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int index = 0; index < end; index++) {
            result.add(index);
        }
        for (int value : extras) {
            result.add(value);
        }
        return Set.copyOf(result);
    }

    /**
     * info comes first as an array so that the actions can be varargs.
     */
    private static Profile at(String key, String art, int[] info, int... actions) {
        return new Profile(key, art, slots(info), slots(actions));
    }

    /**
     * Uses the plain string of the title, so styling is ignored, and returns null for any title
     * not listed. The exclusions are checked before the row count, so they reject a menu of any
     * size.
     */
    public static Profile profile(Component title, int rows) {
        String text = title.getString();
        if (text.startsWith("Entrepôt du village · ") || text.equals("LA FORGE")
                || text.startsWith("Équipement · Stock")) {
            return null;
        }
        // The only six-row profile: the first five rows plus slots 45, 49 and 53 of the bottom row
        // are all actions.
        if (rows == 6 && text.equals("Entrepôt · Droits de retrait")) {
            return new Profile("permissions", "warehouse1", Set.of(), range(45, 45, 49, 53));
        }
        // Every later branch describes a three-row, 27-slot menu.
        if (rows != 3) {
            return null;
        }

        if (text.startsWith("Services du village · ")) {
            return at("services", "services", new int[] {4}, 11, 12, 14, 15, 20, 24, 22);
        } else if (text.equals("Bâtisseur · Forge")) {
            return at("forge", "forge", new int[] {13}, 11, 15, 20, 22);
        } else if (text.equals("Bâtisseur · Entrepôt")) {
            return at("warehouse", "warehouse1", new int[] {4, 13}, 11, 15, 22);
        } else if (text.equals("Forgeron seul")) {
            return at("forge-npc", "forge", new int[] {13}, 11, 15);
        } else if (text.equals("Intendant seul")) {
            return at("warehouse-npc", "warehouse1", new int[] {13}, 11, 15);
        } else if (text.equals("Intendant · Entrepôt commun")) {
            return at("steward", "warehouse1", new int[] {4}, 11, 13, 15, 16, 22);
        } else if (text.equals("Retirer l’entrepôt et l’intendant ?")) {
            return at("warehouse-removal", "warehouse1", new int[] {4}, 11, 15, 22);
        } else if (text.equals("Forgeron · Services du village")) {
            return at("forge-service", "forge", new int[] {4}, 11, 15, 22);
        } else if (text.equals("Forgeron · Devis de réparation")) {
            return at("forge-repair", "forge", new int[] {4, 13}, 11, 15);
        } else if (text.equals("Capitaine · Services du village")) {
            return at("barracks-service", "barracks", new int[] {4}, 11, 15, 22);
        } else if (text.startsWith("Caserne · ")) {
            return at("barracks", "barracks", new int[] {4, 13}, 11, 15, 22);
        } else if (text.equals("Capitaine · Gardes du village")) {
            return at("captain", "barracks", new int[] {4}, 10, 11, 12, 13, 14, 15, 16, 22);
        } else if (text.equals("Capitaine · Escorte des gardes")) {
            return at("escort", "barracks", new int[] {4, 13}, 11, 15, 16, 22);
        } else if (text.equals("Confirmer la sortie des gardes")) {
            return at("escort-confirm", "barracks", new int[] {4, 13}, 11, 15);
        } else if (text.equals("Capitaine · Équipement")) {
            return at("equipment", "barracks", new int[] {4}, 10, 11, 12, 13, 14, 15);
        } else if (text.equals("Confirmer l’équipement")) {
            return at("equipment-confirm", "barracks", new int[] {4}, 11, 15);
        } else if (text.equals("Contribution au village")) {
            return at("contribution", "services", new int[] {4}, 10, 11, 12, 14, 15, 22);
        } else if (text.equals("Confirmer la contribution")) {
            return at("contribution-confirm", "services", new int[] {13}, 11, 15);
        } else if (text.equals("Préparer le terrain · Forge")
                || text.equals("Préparer le terrain · Entrepôt")) {
            // "Préparer le terrain · Forge" ends with Forge and gets forge art; the Entrepôt
            // variant gets warehouse1.
            return at("terrain", text.endsWith("Forge") ? "forge" : "warehouse1",
                    new int[] {4, 13}, 11, 15, 16, 22);
        } else if (Set.of("Placement · Forge du village", "Placement du forgeron",
                "Placement de l’entrepôt", "Agrandir l’entrepôt", "Placement de la caserne",
                "Placement du capitaine", "Placement · Commerce").contains(text)) {
            // The ternary tests run in order: a title containing Forge or forgeron gets forge,
            // then entrepôt gets warehouse2 when it starts with Agrandir and warehouse1 otherwise,
            // then caserne or capitaine gets barracks, and "Placement · Commerce" falls through to
            // shop.
            String art = text.contains("Forge") || text.contains("forgeron") ? "forge"
                    : text.contains("entrepôt") ? (text.startsWith("Agrandir") ? "warehouse2" : "warehouse1")
                    : text.contains("caserne") || text.contains("capitaine") ? "barracks" : "shop";
            return at("placement", art, new int[] {4}, 11, 13, 15, 22);
        } else if (text.equals("Bâtisseur · Mon commerce")) {
            return at("shop-builder", "shop", new int[] {4}, 11, 13, 15, 22);
        } else if (text.startsWith("Marchand · ")) {
            return at("shop", "shop", new int[] {4}, 10, 12, 14, 16, 22);
        } else if (text.equals("Gestion · Mon commerce")) {
            return at("shop-manage", "shop", new int[] {4}, 10, 12, 14, 16, 22);
        } else if (text.equals("Prix du lot tenu")) {
            return at("shop-price", "shop", new int[] {4}, 11, 12, 13, 14, 15, 22);
        } else if (text.matches("Produits · page [0-9]+ / [0-9]+")) {
            return new Profile("shop-products", "shop", Set.of(), range(18, 18, 22, 26));
        } else if (text.matches("Commandes d’achat · [0-9]+ / [0-9]+")) {
            return new Profile("shop-orders", "shop", Set.of(), range(18, 18, 22, 26));
        } else if (text.equals("Créer une commande d’achat")) {
            return new Profile("shop-create-order", "shop", Set.of(), range(18, 18, 19, 20, 21, 22, 24));
        } else if (Set.of("Confirmer l’achat", "Annuler une commande", "Vendre au marchand").contains(text)) {
            return at("shop-confirm", "shop", new int[] {4}, 13, 22);
        } else if (text.equals("Retirer le magasin et le marchand ?")) {
            return at("shop-removal", "shop", new int[] {4}, 13, 22);
        } else if (text.equals("Mes ressources achetées")) {
            return new Profile("shop-stock-recovery", "shop", Set.of(), range(18, 22));
        } else if (text.equals("Mon commerce · Récupération")) {
            return at("shop-recovery", "shop", new int[] {4}, 11, 15, 22);
        } else if (text.equals("Mes commandes · Annulation")) {
            return new Profile("shop-cancel-orders", "shop", Set.of(), range(16, 22));
        }
        return null;
    }

    // Recognises titles tagged by the server with a building-preview insertion.
    private static boolean marked(Component title) {
        String raw = title.getStyle().getInsertion();
        // The insertion must be exactly "valvatra:building-preview:" followed by an art key and
        // at most one more colon-separated part; anything else is treated as unmarked.
        if (raw == null || !raw.startsWith("valvatra:building-preview:")) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "…:forge:" splits into "forge" and "" and is
        // rejected below.
        String[] parts = raw.substring("valvatra:building-preview:".length()).split(":", -1);
        if (parts.length < 1 || parts.length > 2
                || !Set.of("services", "forge", "warehouse1", "warehouse2", "barracks", "shop").contains(parts[0])) {
            return false;
        }
        // A second part is allowed only after an art key other than services, and only as
        // "service" or a decimal of up to nine digits with no leading zero: "barracks:12" passes,
        // while "forge:012" and "services:service" do not.
        return parts.length == 1 || (!parts[0].equals("services")
                && (parts[1].equals("service") || parts[1].matches("0|[1-9][0-9]{0,8}")));
    }

    /**
     * Walks only the chest's own rows * 9 slots. It fails early on a filled slot outside the
     * profile, a name over 4096 characters or more than 32 lore lines. navigation is set by a
     * custom-named action slot with a close, back, cancel or page label. action is set by any
     * other custom-named action slot, or by an action slot with lore in shop-products. detail is
     * set by any filled slot with lore.
     */
    public static boolean populated(ChestMenu menu, Profile profile) {
        boolean navigation = false;
        boolean detail = false;
        boolean action = false;
        for (int index = 0; index < menu.getRowCount() * 9; index++) {
            ItemStack item = menu.getSlot(index).getItem();
            if (item.isEmpty()) {
                continue;
            }
            if (!profile.actions().contains(index) && !profile.information().contains(index)) {
                return false;
            }

            String label = item.getHoverName().getString();
            if (label.length() > 4_096) {
                return false;
            }
            List<Component> lore = item.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines();
            if (lore.size() > 32) {
                return false;
            }

            // Compared with getString, so a label only counts when its text matches exactly or by
            // prefix.
            boolean nav = label.equals("Fermer") || label.startsWith("Retour")
                    || label.equals("Annuler") || label.startsWith("Annuler · aucun")
                    || label.startsWith("Annuler · aucune")
                    || label.startsWith("Annuler l’aperçu")
                    || label.startsWith("Page précédente") || label.startsWith("Page suivante");
            if (profile.actions().contains(index)) {
                // A navigation label without a custom name does not set navigation.
                if (nav && item.has(DataComponents.CUSTOM_NAME)) {
                    navigation = true;
                } else if (item.has(DataComponents.CUSTOM_NAME)
                        || profile.key().equals("shop-products") && !lore.isEmpty()) {
                    action = true;
                }
            }
            if (!lore.isEmpty()) {
                detail = true;
            }
        }
        // && binds tighter than ||, so navigation is always required, together with either detail
        // and action or one of the listed list-style keys. Example: services with a custom-named
        // "Fermer" in slot 22 and a custom-named slot 11 with lore gives true.
        return navigation && (detail && action || profile.key().equals("permissions")
                || profile.key().equals("shop-products") || profile.key().equals("shop-orders")
                || profile.key().equals("shop-cancel-orders"));
    }

    /**
     * Returns the screen unchanged when it is not a chest screen, is already a
     * VillageServiceScreen or there is no player. A marked title skips the populated check, so the
     * swap can happen before the items arrive.
     */
    public static Screen decorate(Screen screen) {
        if (!(screen instanceof ContainerScreen chest) || screen instanceof VillageServiceScreen) {
            return screen;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return screen;
        }
        Profile profile = profile(chest.getTitle(), chest.getMenu().getRowCount());
        return profile != null
                && (marked(chest.getTitle()) || populated(chest.getMenu(), profile))
                ? new VillageServiceScreen(chest.getMenu(), mc.player.getInventory(), chest.getTitle(), profile)
                : screen;
    }

    /**
     * Called repeatedly on an open chest screen. Unlike decorate, it ignores the title insertion
     * and swaps only after populated passes.
     */
    public static void tick(ContainerScreen chest) {
        if (chest instanceof VillageServiceScreen) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Stops unless this chest is the shown screen, its menu is the player's open container and
        // nothing is held on the cursor, so the screen is never swapped while an item is being
        // carried.
        if (mc.player == null || mc.gui.screen() != chest
                || mc.player.containerMenu != chest.getMenu() || !chest.getMenu().getCarried().isEmpty()) {
            return;
        }
        Profile profile = profile(chest.getTitle(), chest.getMenu().getRowCount());
        if (profile != null && populated(chest.getMenu(), profile)) {
            // Reuses the open menu, so the server-side container is the same after the swap.
            mc.gui.setScreen(new VillageServiceScreen(chest.getMenu(), mc.player.getInventory(), chest.getTitle(), profile));
        }
    }
}
