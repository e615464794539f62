/*
 * Draws a guide screen for the jobs in ProfessionRecipeRules.JOBS: a job picker, three tabs, and a
 * paged text area filled from ProfessionGuide for the selected job and tab. init lays everything
 * out in one of three modes (a wide job column, a compact three-column grid, or a tight single row
 * with arrows) and stores the geometry in fields that rendering and scrolling read later. Each
 * frame the text is rewrapped to the detail width and cut into pages of capacity lines, and the
 * page index and page buttons are re-clamped, so progress from ProfessionProgressClient that
 * arrives after opening is picked up without a rebuild. Selecting a job rebuilds the widgets;
 * switching tab or page only changes state that the next frame reads.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.ProfessionMath;
import fr.valvatra.protocol.ProfessionRecipeRules;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Guide to the independent professions, with per-job progress and paged details. */
public final class ProfessionScreen extends Screen {
    /**
     * One wrapped display line, at most the detail width, carrying its paragraph's tone so the
     * colour survives wrapping; an empty text is a spacer that takes a slot but is not drawn.
     */
    private record Line(String text, ProfessionGuide.Tone tone) {}

    private final Screen parent;
    /**
     * Job whose guide is shown; starts at the first entry of JOBS and, like tab and page, survives
     * widget rebuilds because init does not reset it.
     */
    private String selected = ProfessionRecipeRules.JOBS.getFirst();
    private ProfessionGuide.Tab tab = ProfessionGuide.Tab.ACTIVITIES;
    /**
     * Set in init from the client font; every measurement and draw here uses it, so wrapping
     * widths match what is drawn.
     */
    private Font imperialFont;
    /**
     * Outer panel rectangle, centred and at most 760 by 450, recomputed in init.
     */
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Left edge and width of the detail column that holds the tabs, stats, text and page buttons.
     */
    private int detailX;
    private int detailW;
    /**
     * Vertical anchors of the detail column: headerY is the job name line, textY the first text
     * line, textBottom the clipping limit and navY the page button row.
     */
    private int headerY;
    private int textY;
    private int textBottom;
    /**
     * Number of 12-pixel text lines between textY and textBottom, at least 1 so page arithmetic
     * never divides by zero.
     */
    private int capacity;
    private int navY;
    /**
     * Zero-based page of the wrapped text; reset on a job or tab change and clamped wherever the
     * line count may have changed.
     */
    private int page;
    /**
     * Layout modes chosen in init: wide gives a job column, tight a single selector row, and
     * neither gives a three-column grid; showStats adds the name, progress line and bar above the
     * text.
     */
    private boolean wide;
    private boolean tight;
    private boolean showStats;
    /**
     * Kept so their active state can follow the page; null before the first init, which
     * updateNavigation checks.
     */
    private Button previous;
    private Button next;

    /**
     * Opaque ARGB colour pairs, one for the light menu theme and one for the dark; the helper
     * methods below choose between them on each call.
     */
    private static final int GOLD_LIGHT = 0xFF805E2C,
            GOLD_DARK = 0xFFE0BF80;
    private static final int PAPER_TEXT = 0xFF343D49,
            PAPER_MUTED = 0xFF69645A;
    private static final int INK_DARK = 0xFFF4F1E9,
            MUTED_DARK = 0xFFC4C7C8;
    private static final int INSET_LIGHT = 0xFFDDD7CA,
            INSET_DARK = 0xFF172231;
    private static final int SUCCESS_LIGHT = 0xFF426638,
            SUCCESS_DARK = 0xFFAFDDB5;
    private static final int DISABLED_LIGHT = 0xFF817C73,
            DISABLED_DARK = 0xFF9BA4AF;

    public ProfessionScreen(Screen parent) {
        super(Component.literal("Métiers ValvaTra"));
        this.parent = parent;
    }

    /**
     * Joins the milestones ProfessionGuide gives for a job into one "Palier <level> : <title>"
     * line each, separated by newlines, with no trailing newline.
     */
    static String hints(String jobId) {
        return ProfessionGuide.milestones(jobId).stream()
                .map(milestone -> "Palier " + milestone.level() + " : " + milestone.title())
                .collect(Collectors.joining("\n"));
    }

    /**
     * Linear search of the synced progress list; returns null until that job has been received,
     * and the drawing code here shows a waiting text in that case.
     */
    private ProfessionProgressState.Job job(String id) {
        return ProfessionProgressClient.jobs().stream()
                .filter(candidate -> candidate.id().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * rebuildWidgets reruns init, which the tight layout needs because its single row is built for
     * the selected id; page returns to 0 because the new job's text differs.
     */
    private void select(String id) {
        selected = id;
        page = 0;
        rebuildWidgets();
    }

    /**
     * Clamping makes the call a no-op at either end, e.g. page 0 with direction -1 stays at 0.
     */
    private void turn(int direction) {
        page = Math.clamp(page + direction, 0, pages() - 1);
        updateNavigation();
    }

    /**
     * Greys out whichever button would leave the page range; pages() rewraps the whole text to
     * count lines.
     */
    private void updateNavigation() {
        if (previous != null) previous.active = page > 0;
        if (next != null) next.active = page + 1 < pages();
    }

    /**
     * Cycles through JOBS from the current job; floorMod wraps both ways, so direction -1 from
     * index 0 gives the last job.
     */
    private void selectOffset(int direction) {
        int index = ProfessionRecipeRules.JOBS.indexOf(selected);
        select(ProfessionRecipeRules.JOBS.get(
                Math.floorMod(index + direction, ProfessionRecipeRules.JOBS.size())));
    }

    @Override
    protected void init() {
        // The font is fetched before any layout because the page counting further down measures
        // text with it.
        imperialFont = ImperialTypography.font(minecraft.font);
        // For an 800 by 480 window, w is 760, h is 450, x is 20 and y is 15; both wide thresholds
        // hold, so the wide layout is used.
        w = Math.max(1, Math.min(760, width - 16));
        h = Math.max(1, Math.min(450, height - 16));
        x = (width - w) / 2;
        y = (height - h) / 2;
        // Tight applies below 195 pixels of panel height; the stats block needs either the wide
        // layout or at least 280 pixels of height.
        wide = w >= 560 && h >= 290;
        tight = h < 195;
        showStats = wide || (!tight && h >= 280);

        int detailTop;
        if (wide) {
            int leftW = 176;
            // Splits the height under the header by six and caps it at 49; at h 450 that is
            // min(49, 60) = 49, and each row is drawn 4 pixels shorter to leave a gap.
            int rowH = Math.min(49, (h - 89) / 6);
            for (int i = 0; i < ProfessionRecipeRules.JOBS.size(); i++) {
                addRenderableWidget(new JobRow(
                        ProfessionRecipeRules.JOBS.get(i), x + 12, y + 48 + i * rowH,
                        leftW, rowH - 4, true));
            }
            // The detail column starts 28 pixels right of the 176-pixel job column; at w 760,
            // detailW is 760 - 176 - 40 = 544.
            detailX = x + leftW + 28;
            detailW = w - leftW - 40;
            detailTop = y + 46;
        } else if (tight) {
            // Only the selected job is shown here, between two arrows that cycle through JOBS.
            int yy = y + 27;
            int arrow = 22;
            control("‹", x + 10, yy, arrow, 18, () -> selectOffset(-1));
            addRenderableWidget(new JobRow(selected, x + 14 + arrow,
                    yy, Math.max(1, w - 28 - arrow * 2), 18, false));
            control("›", x + w - 10 - arrow, yy, arrow, 18, () -> selectOffset(1));
            detailX = x + 10;
            detailW = w - 20;
            detailTop = yy + 22;
        } else {
            int gap = 4;
            // Three cells per row, each a third of the inner width after two 4-pixel gaps; i % 3
            // picks the column and i / 3 the row, 24 pixels apart.
            int cellW = Math.max(1, (w - 24 - gap * 2) / 3);
            int rowH = 21;
            for (int i = 0; i < ProfessionRecipeRules.JOBS.size(); i++) {
                addRenderableWidget(new JobRow(
                        ProfessionRecipeRules.JOBS.get(i), x + 12 + (i % 3) * (cellW + gap),
                        y + 43 + (i / 3) * (rowH + 3), cellW, rowH, false));
            }
            detailX = x + 12;
            detailW = w - 24;
            detailTop = y + 94;
        }

        // Tabs split the detail width into three with 4-pixel gaps, so a detailW of 544 gives (544
        // - 8) / 3 = 178; Tab has exactly three constants, as the switch in TabButton covers them
        // with no default.
        int gap = 4;
        int tabW = Math.max(1, (detailW - gap * 2) / 3);
        for (int i = 0; i < ProfessionGuide.Tab.values().length; i++) {
            addRenderableWidget(new TabButton(
                    ProfessionGuide.Tab.values()[i], detailX + i * (tabW + gap), detailTop, tabW, tight ? 16 : 20));
        }
        // Text starts right under the header, or 40 pixels lower when the stats block is shown; in
        // the wide example headerY is y + 73, textY y + 113, navY y + 401 and textBottom y + 396.
        headerY = detailTop + (tight ? 19 : 27);
        textY = showStats ? headerY + 40 : headerY;
        navY = y + h - 49;
        textBottom = navY - 5;
        // In the wide example capacity is (396 - 113) / 12 = 23. The page kept from before a
        // rebuild is clamped because a new width can change the line count.
        capacity = Math.max(1, (textBottom - textY) / 12);
        page = Math.clamp(page, 0, pages() - 1);

        // Page buttons are between 20 and 90 pixels wide, leaving the middle for the centred page
        // counter; panels under 360 pixels wide get arrow labels instead of words.
        int navW = Math.min(90, Math.max(20, (detailW - 65) / 2));
        previous = control(w < 360 ? "‹" : "Précédent", detailX, navY,
                navW, 18, () -> turn(-1));
        next = control(w < 360 ? "›" : "Suivant", detailX + detailW - navW, navY,
                navW, 18, () -> turn(1));
        previous.setTooltip(Tooltip.create(ImperialTypography.body(
                "Page précédente · molette pour parcourir les informations")));
        next.setTooltip(Tooltip.create(ImperialTypography.body(
                "Page suivante · tous les détails et paliers sont consultables")));
        control("Retour", x + 12, y + h - 26, w - 24, 18, this::onClose);
        // Runs last so the newly created page buttons start with the right active state.
        updateNavigation();
    }

    /**
     * Every button here goes through this helper, which registers it as a renderable widget and
     * keeps its width at least 1.
     */
    private Button control(
            String label, int xx, int yy, int ww, int hh, Runnable action) {
        return addRenderableWidget(new RoyalButton(
                label, xx, yy, Math.max(1, ww), hh, action));
    }

    /**
     * Rewraps the selected job's paragraphs on every call, so the line and page counts follow the
     * current tab, width and synced progress.
     */
    private List<Line> lines() {
        ArrayList<Line> out = new ArrayList<>();
        for (ProfessionGuide.Paragraph paragraph : ProfessionGuide.paragraphs(selected, tab, job(selected))) {
            // Each pass takes the longest prefix that fits the detail width minus 8 pixels of
            // padding; the loop ends once the paragraph is used up.
            for (String remaining = paragraph.text(); !remaining.isEmpty(); ) {
                String fitted = imperialFont.plainSubstrByWidth(
                        remaining, Math.max(1, detailW - 8));
                // If not even one character fits, one code point is taken anyway so the loop
                // always advances; offsetByCodePoints keeps a surrogate pair together.
                if (fitted.isEmpty()) fitted = remaining.substring(
                        0, remaining.offsetByCodePoints(0, 1));
                int end = fitted.length();
                // When text remains, the break moves back to the last space: "abc def ghi" fitted
                // as "abc def g" gives the line "abc def", and "ghi" comes next. A prefix with no
                // space after position 0 is cut mid-word.
                if (end < remaining.length()) {
                    int word = fitted.lastIndexOf(' ');
                    if (word > 0) end = word;
                }
                out.add(new Line(remaining.substring(0, end), paragraph.tone()));
                // stripLeading drops the space left at the break, so the next line does not start
                // indented.
                remaining = remaining.substring(end).stripLeading();
            }
            // A spacer follows every paragraph, the last one included, except in the tight layout
            // where height is scarce.
            if (!tight) out.add(new Line("", ProfessionGuide.Tone.TEXT));
        }
        return out;
    }

    /**
     * Ceiling division of the line count by capacity, at least 1 even with no text; 50 lines at
     * capacity 23 give (50 + 22) / 23 = 3 pages.
     */
    private int pages() {
        return Math.max(1, (lines().size() + capacity - 1) / Math.max(1, capacity));
    }

    /**
     * Tones not listed, TEXT included, use the normal ink colour.
     */
    private int color(ProfessionGuide.Tone tone) {
        return switch (tone) {
            case HEADING, LOCKED -> gold();
            case MUTED -> muted();
            case AVAILABLE -> success();
            default -> ink();
        };
    }

    /**
     * Reads the theme preference on every call, so a theme change shows on the next frame without
     * reopening the screen.
     */
    private static boolean dark() {
        return MenuThemePreferences.selected().name().equals("DARK");
    }

    private static int gold() {
        return dark() ? GOLD_DARK : GOLD_LIGHT;
    }

    private static int ink() {
        return dark() ? INK_DARK : PAPER_TEXT;
    }

    private static int muted() {
        return dark() ? MUTED_DARK : PAPER_MUTED;
    }

    private static int inset() {
        return dark() ? INSET_DARK : INSET_LIGHT;
    }

    private static int success() {
        return dark() ? SUCCESS_DARK : SUCCESS_LIGHT;
    }

    private static int disabled() {
        return dark() ? DISABLED_DARK : DISABLED_LIGHT;
    }

    /**
     * Draws back to front: frame and title, the optional stats block, the clipped page of text and
     * the page counter, and finally the widgets through super so the buttons sit on top.
     */
    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics, int mx, int my, float dt) {
        ImperialSkin.frame(graphics, x, y, w, h);

        // Tight mode has no grid, so the title carries the selected job's position in JOBS,
        // counting from 1.
        String title = tight ? "MÉTIERS · " + (ProfessionRecipeRules.JOBS.indexOf(selected) + 1) + " / 6" : "MÉTIERS";
        ImperialSkin.title(graphics, imperialFont, title, x + 12, y + 10, w - 24, gold());
        if (!tight) {
            String subtitle = ProfessionProgressClient.active()
                    ? "Six métiers indépendants · XP et crafts à débloquer"
                    : "Guide des métiers · Synchronisation des niveaux…";
            graphics.text(imperialFont, ImperialSkin.fit(imperialFont, subtitle, w - 24), x + 12, y + 28, muted(), false);
        }

        ProfessionProgressState.Job selectedJob = job(selected);
        if (showStats) {
            String label = ProfessionRecipeRules.jobName(selected)
                    + (selectedJob == null ? " · Synchronisation…" : " · " + levelLabel(selectedJob));
            graphics.text(imperialFont, ImperialSkin.fit(imperialFont, label, detailW),
                    detailX, headerY, gold(), false);

            // Picks the progress line: a waiting text while unsynced, a founder text above
            // MAX_LEVEL, total XP at exactly MAX_LEVEL, and otherwise XP within the current level;
            // floor 900, ceiling 1600 and 1500 XP read "600 / 700" toward the next level.
            String progress = selectedJob == null
                    ? "Ta progression sera affichée dès réception."
                    : selectedJob.level() > ProfessionMath.MAX_LEVEL
                    ? "Tous les crafts débloqués · Privilège Fondateur"
                    : selectedJob.level() == ProfessionMath.MAX_LEVEL
                    ? "Maîtrise complète · " + ProfessionGuide.number(selectedJob.xp()) + " XP"
                    : ProfessionGuide.number(selectedJob.xp() - selectedJob.floor())
                    + " / " + ProfessionGuide.number(selectedJob.ceiling() - selectedJob.floor())
                    + " XP vers le niveau " + (selectedJob.level() + 1);
            graphics.text(imperialFont, ImperialSkin.fit(imperialFont, progress, detailW),
                    detailX, headerY + 13, muted(), false);

            // 4-pixel bar under the progress line: an inset background across the full width, then
            // a gold fill as wide as the job's fraction.
            if (textY >= headerY + 40) {
                graphics.fill(detailX, headerY + 27,
                        detailX + detailW, headerY + 31, inset());
                if (selectedJob != null) {
                    graphics.fill(detailX, headerY + 27, detailX
                            + (int) (detailW * selectedJob.fraction()), headerY + 31, gold());
                }
            }
        }

        // Page count and button states are recomputed from the lines actually drawn, because
        // progress that has just arrived can shrink the text below the current page.
        List<Line> all = lines();
        int pageCount = Math.max(1, (all.size() + capacity - 1) / capacity);
        page = Math.clamp(page, 0, pageCount - 1);
        previous.active = page > 0;
        next.active = page + 1 < pageCount;
        // The scissor clips text to the detail column, so an overlong line cannot spill onto the
        // page buttons or the panel edge.
        graphics.enableScissor(detailX, textY, detailX + detailW, textBottom);
        // Page p shows lines from p * capacity on, one every 12 pixels; spacer lines keep their
        // slot but draw nothing.
        int start = page * capacity;
        for (int i = 0; i < capacity && start + i < all.size(); i++) {
            Line line = all.get(start + i);
            if (!line.text().isEmpty()) {
                graphics.text(imperialFont, line.text(), detailX + 2, textY + i * 12,
                        color(line.tone()), false);
            }
        }
        graphics.disableScissor();
        String pager = (page + 1) + " / " + pageCount;
        graphics.text(imperialFont, pager, detailX + (detailW
                        - imperialFont.width(pager)) / 2, navY + 5, muted(), false);
        // Footnote under the job column, fitted to its 176-pixel width.
        if (wide) graphics.text(imperialFont, ImperialSkin.fit(imperialFont,
                "Niveaux indépendants · max. 50", 176), x + 12, y + h - 42, muted(), false);
        super.extractRenderState(graphics, mx, my, dt);
    }

    /**
     * Scrolling from textY down to the bottom of the 18-pixel page buttons, within the detail
     * column, turns pages; scrolling up (positive vertical) goes back a page, and other positions
     * fall through to the default handling.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        if (vertical != 0 && mx >= detailX && mx < detailX + detailW
                && my >= textY && my < navY + 18) {
            turn(-(int) Math.signum(vertical));
            return true;
        }
        return super.mouseScrolled(mx, my, horizontal, vertical);
    }

    /**
     * Returns to the screen that opened this one rather than to the game.
     */
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    /**
     * Keeps the game running while the guide is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Any level above MAX_LEVEL shows the fixed founder label; other levels show out of 50.
     */
    private static String levelLabel(ProfessionProgressState.Job value) {
        return value.level() > ProfessionMath.MAX_LEVEL ? "Niveau 100 · Fondateur" : "Niveau " + value.level() + " / 50";
    }

    /**
     * Item drawn as the job's icon; ids not listed fall back to stone bricks.
     */
    private static Item icon(String id) {
        return switch (id) {
            case "FERMIER" -> Items.WHEAT;
            case "BUCHERON" -> Items.IRON_AXE;
            case "MINEUR" -> Items.IRON_PICKAXE;
            case "FORGERON" -> Items.ANVIL;
            case "MAROQUINIER" -> Items.LEATHER;
            default -> Items.STONE_BRICKS;
        };
    }

    /**
     * Base button here: panel background, gold border when chosen, hovered or focused, and a
     * centred label fitted to the width minus 8 pixels, greyed when inactive. Subclasses override
     * chosen to keep the border on the current selection.
     */
    private class RoyalButton extends Button {
        RoyalButton(String label, int xx, int yy, int ww, int hh, Runnable action) {
            super(xx, yy, ww, hh, ImperialTypography.body(label), button -> action.run(), DEFAULT_NARRATION);
        }

        boolean chosen() {
            return false;
        }

        @Override
        protected void extractContents(
                GuiGraphicsExtractor graphics, int mx, int my, float dt) {
            RoyalSurface.panel(graphics, getX(), getY(), getWidth(), getHeight(), 4);
            if (chosen() || isHoveredOrFocused()) {
                ImperialSkin.border(graphics, getX(), getY(), getWidth(),
                        getHeight(), gold());
            }
            String label = ImperialSkin.fit(
                    imperialFont, getMessage().getString(), getWidth() - 8);
            // Vertical centring assumes the font's 9-pixel line height.
            graphics.text(imperialFont, label, getX() + (getWidth()
                            - imperialFont.width(label)) / 2, getY() + (getHeight() - 9) / 2,
                    active ? ink() : disabled(), false);
        }
    }

    /**
     * Clicking a tab switches it and returns to page 0 without rebuilding widgets, since init does
     * not depend on the tab.
     */
    private final class TabButton extends RoyalButton {
        private final ProfessionGuide.Tab value;

        TabButton(
                ProfessionGuide.Tab value, int xx, int yy, int ww, int hh) {
            super(value.label, xx, yy, ww, hh, () -> {
                tab = value;
                page = 0;
                updateNavigation();
            });
            this.value = value;
            String s = switch (value) {
                case ACTIVITIES -> "Gagner de l’XP et connaître ton prochain déblocage";
                case UNLOCKS -> "Tous les crafts accessibles, classés par palier";
                case RULES -> "Niveaux, XP personnage, limites et règles de progression";
            };
            setTooltip(Tooltip.create(ImperialTypography.body(s)));
        }

        @Override
        boolean chosen() {
            return tab == value;
        }
    }

    /**
     * Job selector in three shapes: expanded two-line rows in the wide layout, compact cells with
     * a level number in the grid, and the single tight-mode row with the level added to its name.
     */
    private final class JobRow extends RoyalButton {
        private final String id;
        private final boolean expanded;
        /**
         * XP and level the tooltip was last built from, with -1 standing for an unsynced job;
         * tooltipReady forces the first build whatever they hold.
         */
        private long tooltipXp = Long.MIN_VALUE;
        private boolean tooltipReady;
        private int tooltipLevel;

        JobRow(String id, int xx, int yy, int ww, int hh, boolean expanded) {
            super(ProfessionRecipeRules.jobName(id), xx, yy, ww, hh, () -> select(id));
            this.id = id;
            this.expanded = expanded;
            // Built here so a tooltip exists before the first hover.
            updateTooltip();
        }

        private void updateTooltip() {
            ProfessionProgressState.Job value = job(id);
            long currentXp = value == null ? -1 : value.xp();
            int currentLevel = value == null ? -1 : value.level();
            if (tooltipReady && tooltipXp == currentXp
                    && tooltipLevel == currentLevel) return;
            // Rebuild the tooltip only when XP or level changed.
            tooltipLevel = currentLevel;
            tooltipReady = true;
            tooltipXp = currentXp;
            // Waiting text while unsynced; otherwise the level label and total XP, then either the
            // all-unlocked line at or above MAX_LEVEL or the XP that ProfessionMath.remaining
            // reports.
            String status = value == null
                    ? "Synchronisation des niveaux…"
                    : levelLabel(value) + " · " + ProfessionGuide.number(value.xp()) + " XP\n"
                    + (value.level() >= ProfessionMath.MAX_LEVEL
                    ? "Tous les crafts débloqués"
                    : ProfessionGuide.number(ProfessionMath.remaining(value.xp()))
                    + " XP avant le prochain niveau");
            setTooltip(Tooltip.create(ImperialTypography.body(
                    ProfessionRecipeRules.jobName(id) + "\n" + status
                            + "\nClique pour consulter activités, crafts et règles.")));
        }

        @Override
        boolean chosen() {
            return selected.equals(id);
        }

        @Override
        protected void extractContents(
                GuiGraphicsExtractor graphics, int mx, int my, float dt) {
            ProfessionProgressState.Job value = job(id);
            int xx = getX();
            int yy = getY();
            int ww = getWidth();
            int hh = getHeight();
            RoyalSurface.panel(graphics, xx, yy, ww, hh, 4);
            if (chosen() || isHoveredOrFocused()) {
                ImperialSkin.border(graphics, xx, yy, ww, hh, gold());
            }

            int labelX = xx + 6;
            // The icon is drawn only in rows at least 90 pixels wide, and the label moves right
            // past it.
            if (ww >= 90) {
                graphics.item(new ItemStack(icon(id)), xx + 4, yy + (hh - 16) / 2);
                labelX = xx + 24;
            }
            String name = ProfessionRecipeRules.jobName(id);
            // The tight row has no room for a separate number or bar, so the level joins the name.
            if (!expanded && tight) {
                name = name + (value == null ? " · …"
                        : " · Niv. " + value.level());
            }
            // Grid cells reserve 24 pixels on the right for the level number; other shapes keep a
            // 6-pixel margin.
            int reserved = !expanded && !tight ? 24 : 6;
            graphics.text(imperialFont, ImperialSkin.fit(imperialFont, name, xx
                            + ww - labelX - reserved), labelX, yy
                            + (expanded ? 5 : (hh - 9) / 2), ink(), false);

            // Grid cells: the level right-aligned in gold and a 2-pixel progress bar along the
            // bottom edge.
            if (!expanded && !tight) {
                String level = value == null ? "…" : Integer.toString(value.level());
                graphics.text(imperialFont, level, xx + ww - imperialFont.width(level)
                                - 5, yy + (hh - 9) / 2, gold(), false);
                graphics.fill(xx + 5, yy + hh - 3, xx + ww - 5, yy + hh - 1, inset());
                if (value != null) {
                    graphics.fill(xx + 5, yy + hh - 3, xx + 5 + (int) ((ww - 10)
                            * value.fraction()), yy + hh - 1, gold());
                }
            }
            // Expanded rows add a status line at y + 18 and a 3-pixel bar 4 pixels above the
            // bottom.
            if (expanded) {
                String status = value == null
                        ? "Synchronisation…"
                        : levelLabel(value);
                graphics.text(imperialFont, ImperialSkin.fit(
                        imperialFont, status, ww - 30), labelX, yy + 18, muted(), false);
                graphics.fill(xx + 6, yy + hh - 7, xx + ww - 6, yy + hh - 4, inset());
                if (value != null) {
                    graphics.fill(xx + 6, yy + hh - 7, xx + 6 + (int) ((ww - 12)
                            * value.fraction()), yy + hh - 4, gold());
                }
            }
            // Refreshed only while hovered or focused, which is when the tooltip can be shown.
            if (isHoveredOrFocused()) updateTooltip();
        }
    }
}
