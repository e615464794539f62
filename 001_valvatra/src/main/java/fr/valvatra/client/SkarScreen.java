/*
 * Builds the client-side kingdom menu. It shows either a hub of large cards (section -1) or one
 * paged section of MenuCatalog entries. init reads the player's grade from the server command tree
 * and builds the buttons. A click either switches section through page, opens another client
 * screen, or sends a server command through request. The fields section, sectionPage, pageCount
 * and feedback are shared by init, onClose and extractRenderState, so any change to them is
 * followed by rebuildWidgets to run init again. extractRenderState draws the frame, heading,
 * player card, page counter and footer, then lets the superclass draw the widgets on top.
 */
package fr.valvatra.client;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SkarScreen extends Screen {
    /**
     * init replaces this with a typography wrapper around minecraft.font each time the widgets are
     * built.
     */
    private Font font = ImperialTypography.font(super.font);
    private final Screen parent;
    /**
     * When not empty, this replaces the footer hint in the error colour; page and onClose clear
     * it.
     */
    private String feedback = "";
    /**
     * Zero-based page within the current section; init clamps it to the page range it computes.
     */
    private int sectionPage;
    /**
     * -1 means the hub; any other value indexes MenuCatalog.SECTIONS.
     */
    private int section = -1;
    /**
     * Only init recomputes this, and only for a section; the hub leaves the last value, which
     * rendering ignores while section is negative.
     */
    private int pageCount = 1;
    /**
     * Set by init; extractRenderState reads it, so drawing depends on init having run for the
     * current size.
     */
    private ImperialLayout layout;

    public SkarScreen(Screen parent) {
        super(Component.literal("Espace ValvaTra"));
        this.parent = parent;
    }

    /**
     * Opens the screen directly on a section instead of the hub.
     */
    SkarScreen(Screen parent, int section) {
        this(parent);
        this.section = section;
    }

    /**
     * The message stays on screen until the player changes section or steps back to the hub.
     */
    public void feedback(String message) {
        this.feedback = message;
    }

    /**
     * The player counts as administrator only when the server has sent the valvatra grade definir
     * command node, so this follows the command tree the client holds.
     */
    private boolean administrator() {
        if (minecraft.player == null) {
            return false;
        }
        var root = minecraft.player.connection.getCommands().getRoot().getChild("valvatra");
        // Each level is checked for null, so a missing valvatra, grade or definir node gives false
        // rather than an exception.
        return root != null && root.getChild("grade") != null && root.getChild("grade").getChild("definir") != null;
    }

    /**
     * Administrators always count as mayors; other players qualify when the valvatra ville
     * accepter node is present.
     */
    private boolean mayor() {
        if (administrator()) {
            return true;
        }
        if (minecraft.player == null) {
            return false;
        }
        var root = minecraft.player.connection.getCommands().getRoot().getChild("valvatra");
        return root != null && root.getChild("ville") != null && root.getChild("ville").getChild("accepter") != null;
    }

    /**
     * destination is a section index used when it is zero or more; otherwise command is sent or,
     * if it starts with @, opened as a local screen. illustration indexes ImperialSkin.icon.
     */
    record HubEntry(String title, String hint, int illustration, int destination, String command) {
    }

    /**
     * Returns the hub list in a fixed order, with 7 entries, or 8 for an administrator. For
     * example, mayor true and role DUC make the second entry "Ma ville" sending valvatra mairie;
     * mayor false makes it "Mon logement", which opens section 3.
     */
    static List<HubEntry> hubEntries(boolean admin, boolean mayor, String role, String job) {
        java.util.ArrayList<HubEntry> entries = new java.util.ArrayList<>();
        entries.add(new HubEntry("Mon personnage", "Profil, progression et escorte", 0, -1, "valvatra espace personnage"));
        // Mayors get their town's entry second; other players get their housing.
        entries.add(mayor ? new HubEntry(admin ? "Ma capitale" : role.equals("DUC") ? "Ma ville" : "Mon village", "Territoire, gardes et chantiers", 1, -1, "valvatra mairie")
            : new HubEntry("Mon logement", "Terrains et installation", 1, 3, null));
        entries.add(new HubEntry("Métiers", "Niveaux, activités, XP et crafts", 2, -1, "@professions"));
        entries.add(new HubEntry("Voyages", "Retour Ressources, villages et capitale", 3, 1, null));
        entries.add(new HubEntry("Quêtes & aventures", "Quêtes locales et histoire du royaume", 4, 4, null));
        entries.add(new HubEntry("Communauté", "Amis et guildes", 5, -1, "valvatra communaute"));
        entries.add(new HubEntry("Terres de Guerre", "Compagnies et affrontements PvP", 6, -1, "valvatra guerre"));
        if (admin) {
            entries.add(new HubEntry("Administration", "Les outils du Fondateur", 7, -1, "valvatra espace administration"));
        }
        return List.copyOf(entries);
    }

    static boolean available(MenuCatalog.Entry entry, boolean admin, boolean mayor) {
        if (!entry.available()) {
            return false;
        }
        if (mayor && entry.command().equals("valvatra metier")) {
            return false;
        }
        // The administrator does not get the local town management entries.
        if (admin && (entry.command().equals("@town") || entry.command().equals("valvatra mairie"))) {
            return false;
        }
        // Town request and town hall entries are kept only for mayors.
        if ((entry.command().equals("@admit") || entry.command().equals("valvatra ville demandes")
                || entry.command().equals("valvatra mairie")) && !mayor) {
            return false;
        }
        // A mayor does not get the entry for asking to join a town.
        return !mayor || !entry.command().equals("valvatra ville demander");
    }

    @Override
    protected void init() {
        // init runs again on every rebuildWidgets and resize, so font and layout follow the
        // current window size.
        font = ImperialTypography.font(minecraft.font);
        layout = ImperialLayout.of(width, height);
        int x = layout.x();
        int y = layout.y();
        int w = layout.w();
        int pad = layout.margin();
        // The close button takes the last 21 px before the margin, and the 40 px Wiki button sits
        // 5 px to its left (66 = 21 + 5 + 40).
        addRenderableWidget(new Small(x + w - pad - 66, y + 12, 40, 19, "Wiki",
                "Consulter le guide du royaume", () -> minecraft.gui.setScreen(new WikiScreen(this))));
        addRenderableWidget(new Small(x + w - pad - 21, y + 12, 21, 19, "×", "Fermer le menu",
                () -> minecraft.gui.setScreen(parent)));
        // Both flags are read once per build, so the cards reflect the command tree at build time.
        boolean admin = administrator();
        boolean mayor = mayor();
        if (section < 0) {
            // The totem mode replaces the hub list entirely; in either mode the war entry is kept
            // only while the player is in the valvatra:factions dimension.
            var entries = (CareerProgress.totemEnabled()
                ? kingdomEntries(admin)
                : hubEntries(admin, mayor, CareerProgress.role(), CareerProgress.jobLabel())).stream()
                .filter(entry -> !entry.title().equals("Terres de Guerre")
                    || minecraft.level != null && minecraft.level.dimension().identifier().toString().equals("valvatra:factions"))
                .toList();
            for (int index = 0; index < entries.size(); index++) {
                HubEntry entry = entries.get(index);
                // The first six entries fill the hub grid and the rest go to the rail. Example: an
                // administrator in valvatra:factions has 8 entries, so the war entry lands at
                // rail(0, 2) and Administration at rail(1, 2).
                ImperialLayout.Box box = index < 6 ? layout.hub(index) : layout.rail(index - 6, entries.size() - 6);
                addRenderableWidget(new Card(box, entry.title(), entry.hint(), entry.illustration(),
                    null, index >= 6,
                    entry.command() != null ? HudKeys.forCommand(entry.command()) : HudKeys.forSection(entry.destination()),
                    () -> {
                        if (entry.destination() >= 0) {
                            page(entry.destination());
                        } else {
                            request(entry.command());
                        }
                    }));
            }
        } else {
            // Besides available, initiation is shown only to VAGABOND, and commerce only to the
            // listed settled roles.
            var entries = MenuCatalog.SECTIONS.get(section).entries().stream()
                .filter(entry -> available(entry, admin, mayor))
                .filter(entry -> !entry.command().equals("valvatra initiation") || CareerProgress.role().equals("VAGABOND"))
                .filter(entry -> !entry.command().equals("valvatra commerce") || java.util.Set.of("CITOYEN", "NOBLE", "BOURGEOIS", "MAIRE", "DUC", "FONDATEUR").contains(CareerProgress.role()))
                .toList();
            // sectionCapacity must be positive, since it divides here.
            int capacity = layout.sectionCapacity();
            // Ceiling division: 13 entries with capacity 6 give 3 pages, and an empty list still
            // gives 1 page with no cards. The clamp pulls a stale page back into range if the list
            // has shrunk.
            pageCount = Math.max(1, (entries.size() + capacity - 1) / capacity);
            sectionPage = Math.clamp(sectionPage, 0, pageCount - 1);
            int first = sectionPage * capacity;
            // The last page takes the remainder: with 13 entries and capacity 6, page 2 starts at
            // 12 and holds 1 card.
            int slots = Math.min(capacity, entries.size() - first);
            for (int index = 0; index < slots; index++) {
                MenuCatalog.Entry entry = entries.get(first + index);
                // Section cards have no illustration (-1) and take their item from icon. The
                // portal return card is disabled unless the current dimension identifier contains
                // "resources".
                addRenderableWidget(new Card(layout.section(index, slots), entry.title(), entry.description(),
                    -1, icon(entry.command()), false, HudKeys.forCommand(entry.command()), () -> request(entry.command())))
                    .active = !entry.command().equals("valvatra retour-portail")
                        || minecraft.level != null && minecraft.level.dimension().identifier().toString().contains("resources");
            }
            // Each arrow changes sectionPage and rebuilds, so init slices the list again. The
            // active flags stop the page from leaving 0 to pageCount - 1.
            if (pageCount > 1) {
                int navigationY = layout.bottom() - 25;
                addRenderableWidget(new Small(x + pad, navigationY, 80, 19, "Précédent",
                    "Page précédente", () -> { sectionPage--; rebuildWidgets(); })).active = sectionPage > 0;
                addRenderableWidget(new Small(x + w - pad - 80, navigationY, 80, 19, "Suivant",
                    "Page suivante", () -> { sectionPage++; rebuildWidgets(); })).active = sectionPage + 1 < pageCount;
            }
        }
        // On the hub this wider button returns to the game; in a section it goes back to the hub,
        // both through onClose.
        addRenderableWidget(new Small(x + pad, layout.bottom() + 3, section < 0 ? 98 : 80, 19,
            section < 0 ? "Retour au jeu" : "Retour", "Échap · Revenir à l'écran précédent", this::onClose));
    }

    /**
     * Replaces the hub list in totem mode. Every entry uses a command and none uses a section.
     * community() decides between opening the player's totem and pointing to the auction house. An
     * administrator's entry lands at index 6, so on the rail.
     */
    private List<HubEntry> kingdomEntries(boolean admin) {
        java.util.ArrayList<HubEntry> out = new java.util.ArrayList<>();
        out.add(new HubEntry("Mon personnage", "Progression, identité et interface", 0, -1, "valvatra espace personnage"));
        out.add(new HubEntry(CareerProgress.community() ? "Mon Totem" : "Fonder une communauté", CareerProgress.community() ? "Grades, territoire et trésor" : "Rendez-vous à l’Hôtel des ventes", 1, -1, CareerProgress.community() ? "valvatra totem ouvrir" : "valvatra totem hotel"));
        out.add(new HubEntry("Métiers", "Six métiers, progression et paliers de craft", 2, -1, "@professions"));
        out.add(new HubEntry("Voyages", "Capitale et communautés", 3, -1, "valvatra totem voyages"));
        out.add(new HubEntry("Aventures", "Combats, boss et progression", 4, -1, "valvatra totem aventures"));
        out.add(new HubEntry("Communauté", "Amis et groupes", 5, -1, "valvatra communaute"));
        if (admin) out.add(new HubEntry("Administration", "Gestion du serveur", 7, -1, "valvatra espace administration"));
        return out;
    }

    /**
     * Destination 2 opens ProfessionScreen instead of a catalog section. Any other value resets
     * the page and feedback before rebuilding.
     */
    private void page(int destination) {
        if (destination == 2) {
            minecraft.gui.setScreen(new ProfessionScreen(this));
            return;
        }
        section = destination;
        sectionPage = 0;
        feedback = "";
        rebuildWidgets();
    }

    /**
     * Exact commands are tested first, then substrings in order, and the first match wins. A
     * command containing both "banque" and "grade" therefore gets the gold ingot, and anything
     * unmatched gets a writable book.
     */
    private Item icon(String command) {
        if (command.equals("valvatra fonds-fondateur")) {
            return Items.GOLD_INGOT;
        }
        if (command.equals("valvatra mode creatif")) {
            return Items.GRASS_BLOCK;
        }
        if (command.equals("valvatra mode survie")) {
            return Items.IRON_PICKAXE;
        }
        if (command.contains("metier")) {
            return Items.IRON_PICKAXE;
        }
        if (command.contains("banque")) {
            return Items.GOLD_INGOT;
        }
        if (command.contains("charte-capitale")) {
            return Items.NETHER_STAR;
        }
        if (command.contains("grade")) {
            return Items.NAME_TAG;
        }
        if (command.contains("location")) {
            return Items.OAK_DOOR;
        }
        return Items.WRITABLE_BOOK;
    }

    private void request(String command) {
        if (minecraft.player == null) {
            return;
        }
        if (command.equals("@professions")) {
            minecraft.gui.setScreen(new ProfessionScreen(this));
            return;
        }
        if (command.equals("@hud")) {
            minecraft.gui.setScreen(HudControlsScreen.preferences(this));
            return;
        }
        if (command.startsWith("@")) {
            minecraft.gui.setScreen(new ManagementScreen(this, command.substring(1)));
            return;
        }
        minecraft.player.connection.sendCommand(command);
        // Close the menu once one of these commands has been sent.
        if (command.startsWith("valvatra guider ") || command.equals("valvatra retour-portail")
                || command.startsWith("valvatra mode ") || command.equals("valvatra banque")
                || command.contains("charte") || command.equals("valvatra banque creer")
                || command.equals("valvatra ville demander")) {
            // Passing null closes the GUI entirely rather than returning to the parent.
            minecraft.gui.setScreen(null);
        }
    }

    @Override
    public void onClose() {
        // Escape and the back button in a section return to the hub; only from the hub does the
        // screen close to its parent.
        if (section >= 0) {
            section = -1;
            sectionPage = 0;
            feedback = "";
            rebuildWidgets();
        } else {
            minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ImperialLayout l = layout;
        int x = l.x();
        int y = l.y();
        int w = l.w();
        int height = l.h();
        int pad = l.margin();
        ImperialSkin.frame(graphics, x, y, w, height);

        // Tall frames (at least 250 px) get a 32 px crest and the subtitle line; the title starts
        // 9 px after the crest.
        int headingSize = height >= 250 ? 32 : 24;
        int titleX = x + pad + headingSize + 9;
        if (section >= 0) {
            ImperialSkin.crest(graphics, x + pad, y + 10, headingSize);
        }
        String heading = section < 0 ? "VALVATRA"
                : section == 3 ? "Mon logement" : MenuCatalog.SECTIONS.get(section).title();
        // The title width leaves 76 px for the Wiki and close buttons; on a wide hub 116 more is
        // kept for the player card.
        int headingWidth = x + w - pad - 76 - titleX;
        if (section < 0 && w >= 560) {
            headingWidth -= 116;
        }
        if (section < 0) {
            ImperialSkin.brand(graphics, x + pad, y + 6,
                    Math.min(145, w - pad * 2 - 82 - (w >= 560 ? 110 : 0)), height >= 250 ? 28 : 25);
        } else {
            ImperialSkin.title(graphics, font, heading, titleX, y + 14, headingWidth, RoyalTheme.GOLD);
        }
        if (height >= 250) {
            String subtitle = section < 0 ? "Votre royaume, à portée de main"
                    : section == 6 ? "Gérer et accompagner le royaume"
                    : "Espace ValvaTra";
            graphics.text(font, ImperialSkin.fit(font, subtitle, headingWidth),
                    section < 0 ? x + pad : titleX, y + 34, RoyalTheme.MUTED, false);
        }
        // The player card appears only on a hub that is at least 560 wide and 250 tall, and not
        // when the role label is empty. An administrator is shown as Fondateur.
        if (section < 0 && w >= 560 && height >= 250) {
            String player = minecraft.player == null ? "" : minecraft.player.getName().getString();
            String role = administrator() ? "Fondateur" : CareerProgress.roleLabel();
            if (!role.isEmpty()) {
                // The wider of name and role plus 16 px, capped at 96: widths 50 and 70 give 86.
                int cardWidth = Math.min(96, Math.max(font.width(role), font.width(player)) + 16);
                int cardX = x + w - pad - 78 - cardWidth;
                graphics.fill(cardX, y + 10, cardX + cardWidth, y + 40, RoyalTheme.INSET);
                ImperialSkin.border(graphics, cardX, y + 10, cardWidth, 30, RoyalTheme.EDGE);
                graphics.text(font, ImperialSkin.fit(font, player, cardWidth - 12), cardX + 6, y + 14,
                        RoyalTheme.INK, false);
                graphics.text(font, ImperialSkin.fit(font, role, cardWidth - 12), cardX + 6, y + 27,
                        RoyalTheme.GOLD, false);
            }
        }
        // One-pixel separators under the header and above the footer.
        graphics.fill(x + pad, y + l.header() - 6, x + w - pad, y + l.header() - 5, RoyalTheme.EDGE);
        graphics.fill(x + pad, l.bottom() - 2, x + w - pad, l.bottom() - 1, RoyalTheme.EDGE);
        if (section >= 0 && pageCount > 1) {
            // Integer addition happens before concatenation, so page 0 of 3 reads "1 / 3".
            String status = sectionPage + 1 + " / " + pageCount;
            graphics.text(font, status, x + (w - font.width(status)) / 2, l.bottom() - 20,
                    RoyalTheme.MUTED, false);
        }
        // Footer text starts 108 px in, past the back button. Feedback takes priority; otherwise,
        // on the hub, CareerProgress.menu draws, and the escape hint appears only when it returns
        // false. A section without feedback shows neither.
        if (!feedback.isEmpty()) {
            graphics.text(font, ImperialSkin.fit(font, feedback, l.inner() - 108), x + pad + 108,
                    l.bottom() + 8, RoyalTheme.ERROR, false);
        } else if (section < 0 && !CareerProgress.menu(graphics, x + pad + 108, l.bottom() + 4, l.inner() - 108, RoyalTheme.MUTED)) {
            String closeHint = w >= 450 ? "Échap · Fermer" : "Échap";
            graphics.text(font, closeHint, x + w - pad - font.width(closeHint), l.bottom() + 8,
                    RoyalTheme.MUTED, false);
        }
        // Widgets are drawn after the frame so the cards sit on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * A card shows either an illustration index or, when that is -1, an item. rail selects the
     * smaller rail styling.
     */
    private final class Card extends Button {
        private final String hint;
        private final int illustration;
        private final Item item;
        private final boolean rail;
        private final KeyMapping shortcut;
        private String shortcutText;

        Card(ImperialLayout.Box box, String title, String hint, int illustration, Item item,
                boolean rail, KeyMapping shortcut, Runnable action) {
            super(box.x(), box.y(), box.width(), box.height(), Component.literal(title),
                    button -> action.run(), DEFAULT_NARRATION);
            this.hint = hint;
            this.illustration = illustration;
            this.item = item;
            this.rail = rail;
            this.shortcut = shortcut;
            updateShortcutHint();
        }

        /**
         * Called every frame but rebuilds the tooltip only when the shortcut label text changes,
         * so a rebound key shows up without needless tooltip creation.
         */
        private void updateShortcutHint() {
            String text = HudKeys.shortcutLabel(shortcut);
            if (!text.equals(shortcutText)) {
                shortcutText = text;
                setTooltip(Tooltip.create(ImperialTypography.body(getMessage().getString() + "\n" + hint
                        + (text.isEmpty() ? "" : "\n" + text))));
            }
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            updateShortcutHint();
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();
            ImperialSkin.card(graphics, x, y, w, h, isHoveredOrFocused(), rail);
            // The rail Administration card centres its icon and title as one group. Example: width
            // 200, icon 18 and title 80 give a group of 106 starting 47 px in.
            if (rail && getMessage().getString().equals("Administration")) {
                int size = Math.min(18, h - 8);
                Component title = ImperialTypography.fitTitle(font, "Administration", w - size - 24);
                int group = size + 8 + font.width(title);
                int left = x + (w - group) / 2;
                ImperialSkin.icon(graphics, illustration, left, y + (h - size) / 2, size);
                graphics.text(font, title, left + size + 8, y + (h - 9) / 2 - 1, RoyalTheme.INK, false);
                return;
            }
            // Roomy cards get a two-line title and a hint; other cards get a single title line.
            boolean roomy = h >= 62 && w >= 150;
            // Narrow illustrated hub cards stack the icon above the title, with the icon sized
            // between 16 and 28 from h - 22.
            if (!rail && illustration >= 0 && w < 150) {
                int size = Math.min(28, Math.max(16, h - 22));
                ImperialSkin.icon(graphics, illustration, x + (w - size) / 2, y + 4, size);
                String title = getMessage().getString();
                // Narrow cards always use the short quest title.
                if (title.equals("Quêtes & aventures")) title = "Quêtes";
                ImperialSkin.title(graphics, font, title, x + 6, y + h - 14, w - 12, RoyalTheme.INK);
                return;
            }
            // The icon is 32 px on roomy cards, 18 on the rail and 22 otherwise, capped at h - 8;
            // item cards use 16 px, the item render size.
            int size = illustration >= 0 ? Math.min(roomy ? 32 : rail ? 18 : 22, h - 8) : 16;
            if (illustration >= 0) {
                ImperialSkin.icon(graphics, illustration, x + 5, y + (h - size) / 2, size);
            } else {
                graphics.item(new ItemStack(item), x + 7, y + (h - 16) / 2);
            }
            // Text starts 11 px after the icon and keeps a 13 px right margin.
            int tx = x + size + 11;
            int tw = w - size - 24;
            int ty = y + (h - 9) / 2;
            String title = getMessage().getString();
            if (roomy) {
                var lines = font.split(ImperialTypography.title(title), tw);
                int visibleTitle = Math.min(2, lines.size());
                // Centres the title lines (12 px each) plus 22 px for the hint, but never closer
                // than 9 px to the top. Example: h 80 with two lines gives (80 - 46) / 2 = 17.
                ty = y + Math.max(9, (h - (visibleTitle * 12 + 22)) / 2);
                for (int line = 0; line < visibleTitle; line++) {
                    // When the title wraps to more than two lines, the last shown line goes
                    // through ImperialSkin.continued.
                    if (line == visibleTitle - 1 && lines.size() > visibleTitle) {
                        ImperialSkin.title(graphics, font, ImperialSkin.continued(font, lines.get(line), tw),
                                tx, ty + line * 12, tw, RoyalTheme.INK);
                    } else {
                        graphics.text(font, lines.get(line), tx, ty + line * 12, RoyalTheme.INK, false);
                    }
                }
                var hintLines = font.split(Component.literal(hint), tw);
                int descriptionY = ty + visibleTitle * 12 + 4;
                // Show at most two hint lines, and only those that fit inside the card.
                int availableLines = Math.max(0, (y + h - 4 - descriptionY) / 10);
                int visibleHint = Math.min(hintLines.size(), Math.min(2, availableLines));
                for (int line = 0; line < visibleHint; line++) {
                    if (line == visibleHint - 1 && hintLines.size() > visibleHint) {
                        graphics.text(font, ImperialSkin.continued(font, hintLines.get(line), tw), tx,
                                descriptionY + line * 10, RoyalTheme.MUTED, false);
                    } else {
                        graphics.text(font, hintLines.get(line), tx, descriptionY + line * 10,
                                RoyalTheme.MUTED, false);
                    }
                }
            } else {
                // Fall back to the short quest title when the full one does not fit.
                if (title.equals("Quêtes & aventures") && font.width(title) > tw) {
                    title = "Quêtes";
                }
                ImperialSkin.title(graphics, font, title, tx, ty - 1, tw, RoyalTheme.INK);
            }
            // Only cards at least 170 wide draw the trailing chevron.
            if (w >= 170) {
                graphics.text(font, "›", x + w - 10, y + (h - 9) / 2, RoyalTheme.GOLD, false);
            }
        }
    }

    /**
     * Compact header and footer button; only the Wiki button's tooltip also shows its keyboard
     * shortcut.
     */
    private final class Small extends Button {
        Small(int x, int y, int width, int height, String label, String hint, Runnable action) {
            super(x, y, width, height, Component.literal(label), button -> action.run(), DEFAULT_NARRATION);
            setTooltip(Tooltip.create(ImperialTypography.body(hint
                    + (label.equals("Wiki") ? "\n" + HudKeys.shortcutLabel(HudKeys.WIKI) : ""))));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Hover highlighting applies only while the button is active, and inactive labels use
            // the disabled colour.
            ImperialSkin.card(graphics, getX(), getY(), getWidth(), getHeight(), active && isHoveredOrFocused(), true);
            // The label is clipped to the width minus 8 px and then centred.
            String label = ImperialSkin.fit(font, getMessage().getString(), getWidth() - 8);
            graphics.text(font, label, getX() + (getWidth() - font.width(label)) / 2,
                    getY() + (getHeight() - 9) / 2, active ? RoyalTheme.INK : RoyalTheme.DISABLED, false);
        }
    }
}
