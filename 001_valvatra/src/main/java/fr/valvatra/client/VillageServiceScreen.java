/*
 * Draws its own view over a chest menu sent by the server. Item stacks in the slots that the
 * profile lists as information or actions become a paged list of choices on the left and wrapped,
 * paged detail text on the right. The placement and terrain profiles instead get a small column of
 * action buttons in the top-left corner. On every tick and every frame, refresh compares the slots
 * and the menu state id with a copied snapshot; when they differ it picks a new selection and
 * rebuilds the widgets. Pressing an action sends a pickup click on that slot through the game
 * mode, then blocks further clicks for 400 ms. Layout fields set in init are read by drawing,
 * scrolling and the button classes, so they must stay in step after each rebuild.
 */
package fr.valvatra.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Skinned screen for the chest menus of village services. */
public final class VillageServiceScreen extends ContainerScreen {
    private final VillageServiceMenus.Profile profile;
    private Font body;
    /**
     * Screen-pixel layout: the frame's origin and size, the choice list column, the detail column
     * and the vertical span of the paged text, all set by init or initPlacement.
     */
    private int x, y, w, h, listX, listY, listW, listBottom, detailX, detailW, textY, textBottom;
    /**
     * capacity is the number of text lines per detail page and listCapacity the number of buttons
     * per list page; both page indexes are zero-based and clamped whenever page counts are
     * recomputed.
     */
    private int capacity, listCapacity, listPage, textPage;
    /**
     * Slot index of the shown choice, or -1 when there is none; item(-1) gives an empty stack, so
     * the detail text falls back to its loading line.
     */
    private int selected = -1;
    /**
     * Copies of every chest slot as of the last refresh; invoke refuses to click a slot whose live
     * stack no longer matches its copy.
     */
    private List<ItemStack> snapshot = List.of();
    /**
     * Compared with menu.getStateId() in changed(); the empty starting snapshot also differs in
     * size from any menu with rows.
     */
    private int stateId = Integer.MIN_VALUE;
    /**
     * System.nanoTime() deadline before which action buttons stay disabled and invoke ignores
     * clicks.
     */
    private long pendingUntil;
    /**
     * Label last pushed to the action button, so setMessage and setTooltip run only when it
     * changes.
     */
    private String actionLabel = "";
    /**
     * All three are null in the compact layout, so code that touches them checks for null first.
     */
    private Button action, previous, next;

    /**
     * A listed slot, whether it is in the profile's action set, and the stack it held when the
     * list was built.
     */
    private record Choice(int slot, boolean action, ItemStack item) {}
    /**
     * One wrapped row of detail text; heading rows are drawn in gold.
     */
    private record Line(String text, boolean heading) {}

    public VillageServiceScreen(ChestMenu menu, Inventory inventory, Component title, VillageServiceMenus.Profile profile) {
        super(menu, inventory, title);
        this.profile = profile;
    }

    private boolean compactPlacement() {
        // Either key switches init, drawing, scrolling and button updates to the compact corner
        // layout.
        return profile.key().equals("placement") || profile.key().equals("terrain");
    }

    private int slotCount() {
        // Counts only the chest rows, nine slots each, so player inventory slots that follow are
        // never read.
        return menu.getRowCount() * 9;
    }

    private ItemStack item(int slot) {
        // Out-of-range slots, including the -1 of no selection, read as an empty stack instead of
        // throwing.
        return slot >= 0 && slot < slotCount() ? menu.getSlot(slot).getItem() : ItemStack.EMPTY;
    }

    /**
     * Rows come out in slot order from slots in either profile set that hold an item, so the list
     * shrinks when a slot is emptied.
     */
    private List<Choice> choices() {
        ArrayList<Choice> rows = new ArrayList<>();
        for (int i = 0; i < slotCount(); i++)
            if ((profile.information().contains(i) || profile.actions().contains(i)) && !item(i).isEmpty())
                rows.add(new Choice(i, profile.actions().contains(i), item(i)));
        return rows;
    }

    private boolean changed() {
        // A new state id or a different slot count is treated as a change without comparing any
        // items.
        if (stateId != menu.getStateId() || snapshot.size() != slotCount()) return true;
        // ItemStack.matches also compares count and components, so a name or lore change alone
        // triggers a rebuild.
        for (int i = 0; i < snapshot.size(); i++) if (!ItemStack.matches(snapshot.get(i), item(i))) return true;
        return false;
    }

    private void refresh() {
        if (!changed()) return;
        stateId = menu.getStateId();
        ArrayList<ItemStack> copy = new ArrayList<>();
        // Stacks are copied so that later changes to live slots show up as mismatches instead of
        // altering the snapshot.
        for (int i = 0; i < slotCount(); i++) copy.add(item(i).copy());
        snapshot = List.copyOf(copy);
        List<Choice> rows = choices();
        // Keeps the selection while its slot is still listed; otherwise it picks the first action
        // slot, else the first row, else -1. Example: rows at slots 4, 11 and 13, action slots
        // {13} and a stale selection of 20 give 13.
        if (rows.stream().noneMatch(row -> row.slot() == selected))
            selected = rows.stream().filter(Choice::action).mapToInt(Choice::slot).findFirst()
                .orElse(rows.isEmpty() ? -1 : rows.getFirst().slot());
        // The detail text goes back to page one because the selected stack may now have different
        // lore.
        textPage = 0;
        // body stays null until init has run, so a refresh before the first layout only records
        // the snapshot.
        if (body != null) rebuildWidgets();
    }

    @Override
    protected void containerTick() { refresh(); }

    @Override
    protected void init() {
        body = ImperialTypography.font(font);
        // The compact profiles skip the two-column layout entirely.
        if (compactPlacement()) { initPlacement(); return; }
        // The frame is at most 760 by 450 with an 8-pixel margin each side, and never smaller than
        // 1 pixel.
        w = Math.max(1, Math.min(760, width - 16));
        h = Math.max(1, Math.min(450, height - 16));
        x = (width - w) / 2;
        y = (height - h) / 2;
        listX = x + 12;
        listY = y + 47;
        // The list takes two fifths of the width left after three 12-pixel gaps, at least 75; w =
        // 760 gives (760 - 36) * 2 / 5 = 289.
        listW = Math.max(75, (w - 36) * 2 / 5);
        listBottom = y + h - 53;
        detailX = listX + listW + 12;
        detailW = Math.max(30, x + w - 12 - detailX);
        // Short frames use 20-pixel rows instead of 32; the 22 pixels subtracted below leave room
        // for the list page arrows and counter.
        int rowH = h < 230 ? 20 : 32;
        listCapacity = Math.max(1, (listBottom - listY - 22) / rowH);
        List<Choice> rows = choices();
        // Ceiling division: 10 rows with a capacity of 4 give 3 pages.
        int listPages = Math.max(1, (rows.size() + listCapacity - 1) / listCapacity);
        // Clamped because the row count may have shrunk since the page was chosen.
        listPage = Math.clamp(listPage, 0, listPages - 1);
        for (int n = listPage * listCapacity; n < Math.min(rows.size(), (listPage + 1) * listCapacity); n++) {
            Choice row = rows.get(n);
            addRenderableWidget(new ChoiceButton(row, listX, listY + (n - listPage * listCapacity) * rowH, listW, rowH - 3));
        }
        int smallW = Math.min(66, (listW - 36) / 2);
        if (listPages > 1) {
            // Both list arrows rebuild the widgets so that a fresh set of ChoiceButtons is created
            // for the new page.
            control("‹", listX, listBottom - 18, smallW, 18, () -> { listPage--; rebuildWidgets(); }).active = listPage > 0;
            control("›", listX + listW - smallW, listBottom - 18, smallW, 18, () -> { listPage++; rebuildWidgets(); }).active = listPage + 1 < listPages;
        }
        // The picture needs a tall frame, a wide detail column and artwork for the current
        // selection; extractRenderState repeats this test to draw it.
        boolean illustration = h >= 285 && detailW >= 175 && !artwork().isEmpty();
        // Text starts below the square image plus an 8-pixel gap; h = 450 gives min(130, 151) =
        // 130, so text starts at y + 186.
        textY = y + 48 + (illustration ? Math.min(130, (h - 148) / 2) + 8 : 0);
        textBottom = y + h - 79;
        // Text lines are 12 pixels apart, the same step used when drawing them.
        capacity = Math.max(1, (textBottom - textY) / 12);
        int navW = Math.min(68, Math.max(18, (detailW - 38) / 2));
        // The detail arrows only move textPage and refresh button states; no widgets need
        // rebuilding.
        previous = control("‹", detailX, y + h - 74, navW, 17, () -> { textPage = Math.max(0, textPage - 1); updateButtons(); });
        next = control("›", detailX + detailW - navW, y + h - 74, navW, 17, () -> { textPage = Math.min(textPages() - 1, textPage + 1); updateButtons(); });
        // Created with an empty label; updateButtons fills it in from the selected stack.
        action = control("", detailX, y + h - 51, detailW, 20, this::invokeSelected);
        control("Fermer", x + 12, y + h - 26, w - 24, 18, this::onClose);
        updateButtons();
    }

    private void initPlacement() {
        List<Choice> rows = choices().stream().filter(Choice::action).toList();
        // The compact panel is at most 240 pixels wide or a third of the screen, and tall enough
        // for 28-pixel rows plus 72 pixels of header and footer, capped to the screen height.
        w = Math.max(1, Math.min(240, width / 3));
        h = Math.max(1, Math.min(height - 16, 72 + Math.max(1, rows.size()) * 28));
        // Pinned 8 pixels from the top-left corner, or closer when the screen is too small.
        x = Math.min(8, Math.max(0, width - w));
        y = Math.min(8, Math.max(0, height - h));
        listX = x + 7; listY = y + 48; listW = Math.max(1, w - 14); listBottom = y + h - 27;
        // Rows shrink to fit, between 16 and 28 pixels; three rows give h = 156, an 81-pixel list
        // span and rows 27 pixels tall.
        int rowH = Math.max(16, Math.min(28, (listBottom - listY) / Math.max(1, rows.size())));
        listCapacity = Math.max(1, (listBottom - listY) / rowH);
        // The last page index is (rows - 1) / listCapacity, or 0 with no rows; this layout has no
        // paging controls and scrolling is ignored, so rows beyond the first page that fits are
        // not shown.
        listPage = Math.clamp(listPage, 0, Math.max(0, (rows.size() - 1) / listCapacity));
        for (int n = listPage * listCapacity; n < Math.min(rows.size(), (listPage + 1) * listCapacity); n++) {
            Choice row = rows.get(n);
            addRenderableWidget(new PlacementButton(row, listX, listY + (n - listPage * listCapacity) * rowH, listW, rowH - 2));
        }
        // A button with a no-op task is used so the summary can carry the information tooltip and
        // share the button look.
        Button summary = control("", listX, y + 23, listW, 22, () -> {});
        summary.setMessage(ImperialTypography.body(item(4).isEmpty() ? "Zone choisie" : item(4).getHoverName().getString()));
        summary.setTooltip(Tooltip.create(ImperialTypography.body(placementInformation())));
        control("Fermer", listX, y + h - 23, listW, 18, this::onClose);
        // Clearing these makes updateButtons and any other code that checks for null skip the
        // detail controls.
        action = null; previous = null; next = null;
        updateButtons();
    }

    /**
     * Joins the name and lore of every non-empty information slot, with a blank line between
     * stacks, or returns a fixed note when none hold an item.
     */
    private String placementInformation() {
        StringBuilder text = new StringBuilder();
        for (int slot : profile.information()) if (!item(slot).isEmpty()) {
            if (!text.isEmpty()) text.append("\n\n");
            text.append(item(slot).getHoverName().getString());
            for (Component line : item(slot).getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) text.append("\n").append(line.getString());
        }
        return text.isEmpty() ? "Les conditions et le prix sont vérifiés par le serveur." : text.toString();
    }

    private String placementTooltip(Choice row) {
        StringBuilder text = new StringBuilder(item(row.slot()).getHoverName().getString());
        for (Component line : item(row.slot()).getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines())
            text.append("\n").append(line.getString());
        return text.toString();
    }

    /**
     * Widths are raised to at least 1 so that narrow layouts never create zero-width buttons.
     */
    private Button control(String label, int xx, int yy, int ww, int hh, Runnable task) {
        return addRenderableWidget(new RoyalButton(label, xx, yy, Math.max(1, ww), hh, task));
    }

    private class RoyalButton extends Button {
        RoyalButton(String label, int xx, int yy, int ww, int hh, Runnable task) {
            super(xx, yy, ww, hh, ImperialTypography.body(label), button -> task.run(), DEFAULT_NARRATION);
        }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
            RoyalSurface.card(g, getX(), getY(), getWidth(), getHeight(), isHoveredOrFocused(), false, active);
            // The label is trimmed to the width minus 8 pixels of padding and centred; 9 is the
            // text line height used for vertical centring.
            String label = ImperialSkin.fit(body, getMessage().getString(), getWidth() - 8);
            g.text(body, label, getX() + (getWidth() - body.width(label)) / 2, getY() + (getHeight() - 9) / 2,
                active ? RoyalTheme.INK : RoyalTheme.DISABLED, false);
        }
    }

    /**
     * The heading comes from the stack's name, followed by its lore lines, each wrapped to the
     * detail width.
     */
    private List<Line> lines() {
        ArrayList<Line> out = new ArrayList<>();
        ItemStack stack = item(selected);
        if (stack.isEmpty()) { out.add(new Line("Chargement des services…", false)); return out; }
        wrap(out, stack.getHoverName().getString(), true);
        List<Component> lore = stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines();
        for (Component component : lore)
            wrap(out, component.getString(), false);
        // The stack has no lore, so a default hint is shown under the heading.
        if (lore.isEmpty())
            wrap(out, profile.actions().contains(selected) ? "Sélectionne cette action avec le bouton ci-dessous." : "Information du village.", false);
        return out;
    }

    private void wrap(List<Line> out, String text, boolean heading) {
        for (String remaining = text; !remaining.isBlank();) {
            // Takes the longest prefix that fits the detail width minus 4 pixels.
            String part = body.plainSubstrByWidth(remaining, Math.max(1, detailW - 4));
            // When not even one character fits, one code point is forced so the loop always moves
            // forward.
            if (part.isEmpty()) part = remaining.substring(0, remaining.offsetByCodePoints(0, 1));
            int end = part.length();
            // A cut line is shortened to its last space unless that space is at index 0;
            // stripLeading then drops the space. Example: if only "Forge du vil" fits from "Forge
            // du village", the rows are "Forge du" and "village".
            if (end < remaining.length()) { int space = part.lastIndexOf(' '); if (space > 0) end = space; }
            out.add(new Line(remaining.substring(0, end), heading));
            remaining = remaining.substring(end).stripLeading();
        }
        // A blank line ends each block; it takes a slot when paging but is not drawn.
        out.add(new Line("", false));
    }

    /**
     * Rebuilds lines() on every call, so the page count always follows the current selection and
     * width.
     */
    private int textPages() { return Math.max(1, (lines().size() + capacity - 1) / Math.max(1, capacity)); }

    /**
     * For the services profile the picture depends on the selected slot; other profiles use the
     * title's insertion text or the profile's own artwork, with "services" meaning none.
     */
    private String artwork() {
        if (profile.key().equals("services")) return switch (selected) {
            case 11 -> "forge";
            case 12 -> "warehouse1";
            case 14 -> "barracks";
            case 15, 24 -> "shop";
            default -> "";
        };
        String insertion = getTitle().getStyle().getInsertion();
        if (insertion != null && insertion.startsWith("valvatra:building-preview:warehouse2")) return "warehouse2";
        return profile.artwork().equals("services") ? "" : profile.artwork();
    }

    private void select(int slot) { selected = slot; textPage = 0; rebuildWidgets(); }

    private final class PlacementButton extends RoyalButton {
        private final Choice row;
        PlacementButton(Choice row, int xx, int yy, int ww, int hh) {
            // Pressing runs the slot's action at once, with no selection step.
            super(row.item().getHoverName().getString(), xx, yy, ww, hh, () -> invoke(row.slot()));
            this.row = row;
            setTooltip(Tooltip.create(ImperialTypography.body(placementTooltip(row))));
        }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
            RoyalSurface.card(g, getX(), getY(), getWidth(), getHeight(), isHoveredOrFocused(), false, active);
            // Read from the live slot on every frame so that renames show up; slot 22 always reads
            // "Annuler".
            String label = item(row.slot()).getHoverName().getString();
            if (row.slot() == 22) label = "Annuler";
            ArrayList<String> lines = new ArrayList<>();
            int separator = label.indexOf(" · ");
            // A label that is too wide and has " · " after its first character is split there into
            // two lines.
            if (separator > 0 && body.width(label) > getWidth() - 8) {
                lines.add(label.substring(0, separator));
                lines.add(label.substring(separator + 3));
            } else {
                // Otherwise the fitting prefix is cut back to its last space, and the rest goes on
                // a second line.
                String first = body.plainSubstrByWidth(label, Math.max(1, getWidth() - 8));
                int end = first.length();
                if (end < label.length()) {
                    int space = first.lastIndexOf(' ');
                    if (space > 0) end = space;
                }
                lines.add(label.substring(0, end));
                if (end < label.length()) lines.add(label.substring(end).stripLeading());
            }
            // Buttons under 18 pixels tall show only the first line; each line shown is still
            // trimmed to the width.
            int count = Math.min(getHeight() >= 18 ? 2 : 1, lines.size());
            int top = getY() + (getHeight() - count * 9) / 2;
            for (int i = 0; i < count; i++) {
                String line = ImperialSkin.fit(body, lines.get(i), getWidth() - 8);
                g.text(body, line, getX() + (getWidth() - body.width(line)) / 2, top + i * 9,
                    active ? RoyalTheme.INK : RoyalTheme.DISABLED, false);
            }
        }
    }

    private final class ChoiceButton extends RoyalButton {
        private final Choice row;
        ChoiceButton(Choice row, int xx, int yy, int ww, int hh) {
            // Pressing only selects the row; the action itself runs from the detail column's
            // action button.
            super(row.item().getHoverName().getString(), xx, yy, ww, hh, () -> select(row.slot()));
            this.row = row;
            setTooltip(Tooltip.create(ImperialTypography.body(row.item().getHoverName().getString()
                + "\nLire les détails et le prix avant de choisir.")));
        }
        @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
            // The selected row is drawn highlighted with a gold border; rows outside the action
            // set use the muted colour.
            RoyalSurface.card(g, getX(), getY(), getWidth(), getHeight(), isHoveredOrFocused(), selected == row.slot(), true);
            if (selected == row.slot()) ImperialSkin.border(g, getX(), getY(), getWidth(), getHeight(), RoyalTheme.GOLD);
            g.item(item(row.slot()), getX() + 5, getY() + (getHeight() - 16) / 2);
            String name = item(row.slot()).getHoverName().getString();
            g.text(body, ImperialSkin.fit(body, name, getWidth() - 31), getX() + 26,
                getY() + (getHeight() - 9) / 2, row.action() ? RoyalTheme.INK : RoyalTheme.MUTED, false);
        }
    }

    private void updateButtons() {
        if (compactPlacement()) {
            // Compact buttons need the player in this menu, nothing on the cursor, the cooldown
            // over, and a filled slot.
            boolean available = minecraft.player != null && minecraft.gameMode != null
                && minecraft.player.containerMenu == menu && menu.getCarried().isEmpty() && System.nanoTime() >= pendingUntil;
            for (GuiEventListener child : children())
                if (child instanceof PlacementButton button) button.active = available && !item(button.row.slot()).isEmpty();
            return;
        }
        int pages = textPages();
        textPage = Math.clamp(textPage, 0, pages - 1);
        if (previous != null) previous.active = textPage > 0;
        if (next != null) next.active = textPage + 1 < pages;
        if (action != null) {
            ItemStack stack = item(selected);
            String label = profile.actions().contains(selected) && !stack.isEmpty() ? stack.getHoverName().getString() : "Information";
            // The empty-message check catches the fresh button created with an empty label on each
            // rebuild, even when actionLabel already matches.
            if (!label.equals(actionLabel) || action.getMessage().getString().isEmpty()) {
                actionLabel = label;
                action.setMessage(ImperialTypography.body(label));
                action.setTooltip(Tooltip.create(ImperialTypography.body(label)));
            }
            // Mirrors the guard in invoke, so the button is disabled exactly when a press would be
            // ignored.
            action.active = profile.actions().contains(selected) && !stack.isEmpty()
                && menu.getCarried().isEmpty() && System.nanoTime() >= pendingUntil;
        }
    }

    private void invokeSelected() { invoke(selected); }

    private void invoke(int slot) {
        // Any failed precondition drops the click without sending anything.
        if (minecraft.player == null || minecraft.gameMode == null || minecraft.player.containerMenu != menu
            || !menu.getCarried().isEmpty() || !profile.actions().contains(slot)
            || item(slot).isEmpty() || System.nanoTime() < pendingUntil) return;
        // If the slot changed since the last snapshot, the screen resyncs instead of clicking a
        // stack the player has not seen.
        if (slot >= snapshot.size() || !ItemStack.matches(snapshot.get(slot), item(slot))) { refresh(); return; }
        // 400,000,000 ns is a 400 ms cooldown.
        pendingUntil = System.nanoTime() + 400_000_000L;
        // Buttons are disabled before the click goes out, so a second press in the same frame is
        // refused.
        updateButtons();
        // Sends a left pickup click on the slot, as if the player had clicked it in the chest.
        minecraft.gameMode.handleContainerInput(menu.containerId, slot, 0, ContainerInput.PICKUP, minecraft.player);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float dt) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        // Running both on every frame re-enables buttons as soon as the cooldown ends, without
        // waiting for a tick.
        refresh(); updateButtons();
        if (compactPlacement()) {
            ImperialSkin.frame(g, x, y, w, h);
            ImperialSkin.title(g, body, getTitle().getString(), x + 7, y + 9, w - 14, RoyalTheme.GOLD);
            // Only the widgets are drawn and super is not called, so the chest slots themselves
            // are never drawn.
            for (var child : children()) if (child instanceof Renderable renderable) renderable.extractRenderState(g, mx, my, dt);
            return;
        }
        ImperialSkin.frame(g, x, y, w, h);
        ImperialSkin.title(g, body, getTitle().getString(), x + 12, y + 11, w - 24, RoyalTheme.GOLD);
        String summary = item(4).isEmpty() ? "Bâtiments et services de ton village" : item(4).getHoverName().getString();
        g.text(body, ImperialSkin.fit(body, summary, w - 24), x + 12, y + 29, RoyalTheme.MUTED, false);
        String art = artwork();
        if (h >= 285 && detailW >= 175 && !art.isEmpty()) {
            // Same size formula as the text offset in init, so the image and the text do not
            // overlap.
            int image = Math.min(130, (h - 148) / 2);
            int ix = detailX + (detailW - image) / 2;
            int iy = y + 48;
            ImperialSkin.border(g, ix - 1, iy - 1, image + 2, image + 2, RoyalTheme.GOLD);
            // UVs 0 to 1 stretch the whole texture over the square.
            g.blit(Identifier.fromNamespaceAndPath("valvatra", "textures/gui/building/" + art + ".png"),
                ix, iy, ix + image, iy + image, 0.0F, 1.0F, 0.0F, 1.0F);
        }
        // A one-pixel divider between the list and the detail column.
        g.fill(detailX - 6, listY, detailX - 5, y + h - 31, RoyalTheme.EDGE);
        List<Line> all = lines();
        // Clips the text to the detail area in case a line is wider than its wrapped width.
        g.enableScissor(detailX, textY, detailX + detailW, textBottom);
        int start = textPage * capacity;
        for (int i = 0; i < capacity && start + i < all.size(); i++) {
            Line line = all.get(start + i);
            if (!line.text().isEmpty()) g.text(body, line.text(), detailX, textY + i * 12,
                line.heading() ? RoyalTheme.GOLD : RoyalTheme.INK, false);
        }
        g.disableScissor();
        String pages = (textPage + 1) + " / " + textPages();
        g.text(body, pages, detailX + (detailW - body.width(pages)) / 2, y + h - 69, RoyalTheme.MUTED, false);
        // Recomputed from the current choices, since the list may have changed since init.
        int listPages = Math.max(1, (choices().size() + listCapacity - 1) / listCapacity);
        if (listPages > 1) {
            String p = (listPage + 1) + " / " + listPages;
            g.text(body, p, listX + (listW - body.width(p)) / 2, listBottom - 13, RoyalTheme.MUTED, false);
        }
        for (var child : children()) if (child instanceof Renderable renderable) renderable.extractRenderState(g, mx, my, dt);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The first child that accepts the click gets focus; every click is consumed so it never
        // reaches the container slots.
        for (var child : children())
            if (child.mouseClicked(event, doubleClick)) { setFocused(child); setDragging(true); return true; }
        return true;
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        setDragging(false);
        // Every child is told about the release, not only the focused one.
        for (var child : children()) child.mouseReleased(event);
        return true;
    }
    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (getFocused() != null) getFocused().mouseDragged(event, dx, dy);
        return true;
    }
    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (compactPlacement()) return true;
        if (dy == 0) return false;
        // A positive dy (wheel up) moves to an earlier page.
        int direction = -(int) Math.signum(dy);
        // Over the list, the wheel pages through choices; over the text, through detail pages;
        // anywhere else it is consumed and does nothing.
        if (mx >= listX && mx < listX + listW && my >= listY && my < listBottom) {
            int pages = Math.max(1, (choices().size() + listCapacity - 1) / listCapacity);
            listPage = Math.clamp(listPage + direction, 0, pages - 1);
            rebuildWidgets();
            return true;
        }
        if (mx >= detailX && mx < detailX + detailW && my >= textY && my < textBottom) {
            textPage = Math.clamp(textPage + direction, 0, textPages() - 1);
            updateButtons();
            return true;
        }
        return true;
    }
    /**
     * The compact layout skips the blur so the world around the corner panel stays sharp.
     */
    @Override protected void extractBlurredBackground(GuiGraphicsExtractor g) { if (!compactPlacement()) super.extractBlurredBackground(g); }
}
