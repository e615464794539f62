/*
 * Shows a pannable, zoomable map of kingdom terrain, areas and players inside a Minecraft screen.
 * Network fetches run as tasks on a background worker: the snapshot of maps, areas and players,
 * the per-map settings, and the terrain tiles. Each task pushes a Result onto a concurrent queue,
 * and tick drains that queue on the client thread, so the caches and flags here are only changed
 * on that thread. An epoch counter, bumped on every map selection, lets receive drop settings and
 * tile results from an earlier map. View changes set a dirty flag, and rendering rebuilds one
 * dynamic texture at most every 40 ms.
 */
package fr.valvatra.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Interactive kingdom map. Snapshot and tile requests run on a background worker;
 * failed tiles are not requested again for a while.
 */
public final class KingdomMapScreen extends Screen {
    /**
     * Carries one finished worker task back to the client thread; kind is "snapshot", "settings"
     * or "tile", key is set only for tiles, and value is the parsed object, or Boolean.FALSE when
     * fetching or parsing threw.
     */
    private record Result(int epoch, String kind, KingdomMapData.TileKey key, Object value) {}

    private final Screen parent;
    private final KingdomMapData.Worker worker = new KingdomMapData.Worker();
    /**
     * Written by worker tasks through complete and drained by tick, so it has to be a thread-safe
     * queue.
     */
    private final ConcurrentLinkedQueue<Result> completed = new ConcurrentLinkedQueue<>();
    /**
     * A random suffix gives each screen instance its own texture id, so registering and releasing
     * it cannot collide with another instance.
     */
    private final Identifier textureId = Identifier.fromNamespaceAndPath(
            "valvatra", "kingdom_map_" + UUID.randomUUID().toString().replace("-", ""));
    /**
     * Access-ordered (third argument true), so the first key is the tile least recently put or
     * read; receive evicts from the front to keep at most 24 tiles.
     */
    private final LinkedHashMap<KingdomMapData.TileKey, KingdomMapData.Tile> tiles = new LinkedHashMap<>(32, .75F, true);
    /**
     * Tile keys already submitted to the worker and not yet answered; requestTiles keeps at most 8
     * of them.
     */
    private final Set<KingdomMapData.TileKey> pending = new HashSet<>();
    /**
     * Failed tile key mapped to the millisecond time before which it is not requested again;
     * insertion order lets receive drop the oldest entries beyond 64.
     */
    private final LinkedHashMap<KingdomMapData.TileKey, Long> failed = new LinkedHashMap<>();
    /**
     * Placeholder with a single "royaume" map and no areas or players, so map, cycleWorld and
     * drawing work before the first snapshot arrives.
     */
    private KingdomMapData.Snapshot snapshot = new KingdomMapData.Snapshot(
            List.of(new KingdomMapData.MapInfo("royaume", "valvatra:kingdom_totem", "Le Royaume")), List.of(), List.of());
    private KingdomMapData.MapInfo map = snapshot.maps().getFirst();
    private KingdomMapData.Settings settings = KingdomMapData.Settings.DEFAULT;
    /**
     * Constructed as centre x, centre z, scale, width and height; the size stays 1×1 until init
     * sets the real map size.
     */
    private KingdomMapRaster.View view = new KingdomMapRaster.View(0, 0, .8, 1, 1);
    private Font imperialFont;
    private DynamicTexture texture;
    private int textureWidth;
    private int textureHeight;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int mapX;
    private int mapY;
    private int mapW;
    private int mapH;
    /**
     * Bumped by selectMap; every settings and tile request records the epoch it was made in.
     */
    private int epoch;
    /**
     * Earliest millisecond time at which tick may start the next snapshot fetch.
     */
    private long nextSnapshot;
    /**
     * Time of the last texture rebuild, used to throttle rebuilds while dirty.
     */
    private long lastRaster;
    /**
     * init runs again on every resize, so this flag keeps the first-time centring and fetching to
     * a single run.
     */
    private boolean started;
    private boolean closed;
    private boolean dragging;
    private boolean dirty = true;
    private boolean settingsReady;
    /**
     * True while a snapshot fetch is queued or running, so tick does not stack another one.
     */
    private boolean snapshotBusy;
    /**
     * Only the first successful snapshot picks the map that matches the player's dimension.
     */
    private boolean initialSelection = true;
    private String status = "Chargement de la carte…";
    private Button worldButton;

    public KingdomMapScreen(Screen parent) {
        super(Component.literal("Carte du Royaume"));
        this.parent = parent;
    }

    /**
     * Lays out the panel, map area and button row from the current screen size. Example: width 400
     * and height 300 give panelW 384 and panelH 284, so mapW = min(1024, 368) = 368, mapX = 8 +
     * (384 − 368) / 2 = 16, and mapH = min(768, 206) = 206.
     */
    @Override
    protected void init() {
        // Always render this overlay in the imperial font.
        imperialFont = ImperialTypography.font(minecraft.font);
        panelX = 8;
        panelY = 8;
        panelW = Math.max(1, width - 16);
        panelH = Math.max(1, height - 16);
        mapX = panelX + 8;
        mapY = panelY + 33;
        mapW = Math.max(1, Math.min(1_024, panelW - 16));
        mapH = Math.max(1, Math.min(768, panelH - 78));
        mapX = panelX + (panelW - mapW) / 2;
        // Keeps the centre and scale but takes the new size; dirty forces a rebuild at the new
        // size.
        view = new KingdomMapRaster.View(view.x(), view.z(), view.scale(), mapW, mapH);
        dirty = true;

        int y = panelY + panelH - 37;
        int gap = 4;
        int available = Math.max(1, panelW - 16);
        // With available 368: unit = min(24, 43) = 24, closeW = 48, playerW = 73, and worldW = 368
        // − 48 − 48 − 73 − 16 = 183, so the five buttons plus four gaps fill exactly 368.
        int unit = Math.max(12, Math.min(24, (available - 5 * gap) / 8));
        int closeW = Math.min(48, Math.max(24, available / 7));
        int playerW = Math.min(78, Math.max(32, available / 5));
        int worldW = Math.max(24, available - 2 * unit - closeW - playerW - 4 * gap);
        int x = panelX + 8;
        worldButton = addRenderableWidget(new MapButton(x, y, worldW, 18, map.name(), this::cycleWorld));
        x += worldW + gap;
        // Both zoom buttons zoom about the map centre, given in map-local pixels.
        addRenderableWidget(new MapButton(x, y, unit, 18, "−", () -> zoom(-1, mapW / 2.0, mapH / 2.0)));
        x += unit + gap;
        addRenderableWidget(new MapButton(x, y, unit, 18, "+", () -> zoom(1, mapW / 2.0, mapH / 2.0)));
        x += unit + gap;
        addRenderableWidget(new MapButton(x, y, playerW, 18, "Ma position", this::centerPlayer));
        x += playerW + gap;
        addRenderableWidget(new MapButton(x, y, closeW, 18, "Fermer", this::onClose));
        // Runs once: centres on the player, selects the current map without recentring so that
        // centre is kept, which also requests its settings, then starts the first snapshot fetch.
        if (!started) {
            started = true;
            centerPlayer();
            selectMap(map, false);
            refreshSnapshot();
        }
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public void extractBackground(GuiGraphicsExtractor g, int x, int y, float delta) {}

    @Override
    public void onClose() { minecraft.gui.setScreen(parent); }

    /**
     * The closed flag stops tick, receive, complete and rendering; closing the worker and clearing
     * every cache drops in-flight work, and the texture is released from the texture manager.
     */
    @Override
    public void removed() {
        closed = true;
        dragging = false;
        worker.close();
        completed.clear();
        pending.clear();
        tiles.clear();
        failed.clear();
        if (texture != null) {
            minecraft.getTextureManager().release(textureId);
            texture = null;
        }
        super.removed();
    }

    /**
     * Drains at most 32 results per tick to bound the work per frame; the rest wait for later
     * ticks. Tiles are only requested once settings for the current map have arrived.
     */
    @Override
    public void tick() {
        if (closed) return;
        for (int i = 0; i < 32; i++) {
            Result result = completed.poll();
            if (result == null) break;
            receive(result);
        }
        long now = System.currentTimeMillis();
        if (!snapshotBusy && now >= nextSnapshot) refreshSnapshot();
        if (settingsReady) requestTiles();
    }

    /**
     * Snapshot results skip the epoch check because they do not depend on the selected map;
     * snapshotBusy is cleared even on failure, and the 5 s set in refreshSnapshot acts as the
     * retry delay.
     */
    private void receive(Result result) {
        if (closed) return;
        if (result.kind.equals("snapshot")) {
            snapshotBusy = false;
            if (result.value instanceof KingdomMapData.Snapshot update) {
                snapshot = update;
                // Prefers the map whose world equals the player's dimension, then the "royaume"
                // map, then the current one; if that is already selected, its settings were
                // already requested, so it only recentres.
                if (initialSelection) {
                    initialSelection = false;
                    String world = playerWorld();
                    KingdomMapData.MapInfo chosen = snapshot.maps().stream()
                            .filter(m -> m.world().equals(world)).findFirst()
                            .orElseGet(() -> snapshot.maps().stream()
                                    .filter(m -> m.id().equals("royaume")).findFirst().orElse(map));
                    if (!chosen.id().equals(map.id())) selectMap(chosen, true);
                    else centerPlayer();
                }
                dirty = true;
                status = "";
            } else {
                status = "Carte indisponible · nouvel essai dans quelques secondes";
            }
            return;
        }
        // Settings and tile results from a map selected earlier are ignored here.
        if (result.epoch != epoch) return;
        if (result.kind.equals("settings")) {
            if (result.value instanceof KingdomMapData.Settings update) {
                settings = update;
                settingsReady = true;
                dirty = true;
                status = "";
            } else {
                // A failed settings fetch is not retried, and tile requests stay off until another
                // map is selected.
                settingsReady = false;
                status = "Terrain indisponible · ferme et rouvre la carte pour réessayer";
            }
        } else if (result.kind.equals("tile")) {
            pending.remove(result.key);
            if (result.value instanceof KingdomMapData.Tile tile) {
                tiles.put(result.key, tile);
                while (tiles.size() > 24) tiles.remove(tiles.keySet().iterator().next());
                dirty = true;
            } else {
                // A failed tile is skipped for 30 seconds; past 64 entries the oldest backoff is
                // forgotten.
                failed.put(result.key, System.currentTimeMillis() + 30_000L);
                while (failed.size() > 64) failed.remove(failed.keySet().iterator().next());
            }
        }
    }

    private void refreshSnapshot() {
        snapshotBusy = true;
        // The next time is set before submitting, so even a rejected submit waits 5 s; on
        // rejection the busy flag is cleared so tick can retry then.
        nextSnapshot = System.currentTimeMillis() + 5_000L;
        boolean queued = worker.submit(() -> {
            Object value;
            // Any exception becomes Boolean.FALSE, which receive shows as a retry message.
            try { value = KingdomMapData.snapshot(KingdomMapData.fetch("/api/carte", KingdomMapData.JSON_LIMIT)); }
            catch (Exception e) { value = Boolean.FALSE; }
            complete(new Result(0, "snapshot", null, value));
        });
        if (!queued) snapshotBusy = false;
    }

    /**
     * Runs on the worker thread; results that arrive after the screen or worker is closed are
     * dropped so nothing builds up in the queue.
     */
    private void complete(Result result) {
        if (!closed && !worker.closed()) completed.add(result);
    }

    /**
     * Bumping the epoch makes in-flight results for the old map stale, and settings fall back to
     * DEFAULT until the fetch answers. With center set, the view resets to scale .8 and centres on
     * the player when this map is the player's world, otherwise on the capital.
     */
    private void selectMap(KingdomMapData.MapInfo selected, boolean center) {
        map = selected;
        epoch++;
        settingsReady = false;
        settings = KingdomMapData.Settings.DEFAULT;
        pending.clear();
        tiles.clear();
        failed.clear();
        dirty = true;
        if (worldButton != null) worldButton.setMessage(Component.literal(map.name()));
        if (center) {
            view = new KingdomMapRaster.View(0, 0, .8, mapW, mapH);
            if (map.world().equals(playerWorld())) centerPlayer();
            else centerCapital();
        }
        // Captured now so the result carries this request's epoch, not whatever the epoch is when
        // the fetch completes.
        int requestEpoch = epoch;
        String id = map.id();
        status = "Chargement de " + map.name() + "…";
        boolean queued = worker.submit(() -> {
            Object value;
            try { value = KingdomMapData.settings(KingdomMapData.fetch(KingdomMapData.settingsPath(id), KingdomMapData.JSON_LIMIT)); }
            catch (Exception e) { value = Boolean.FALSE; }
            complete(new Result(requestEpoch, "settings", null, value));
        });
        // If the worker rejects the task, settings never arrive, so tiles are never requested for
        // this map.
        if (!queued) status = "Carte occupée · ferme et rouvre pour réessayer";
    }

    /**
     * Finds the current map's index by id, keeping the last match and falling back to 0, then
     * selects the next one with wrap-around: with 3 maps, index 2 → (2 + 1) % 3 = 0.
     */
    private void cycleWorld() {
        List<KingdomMapData.MapInfo> maps = snapshot.maps();
        if (maps.isEmpty()) return;
        int index = 0;
        for (int i = 0; i < maps.size(); i++) if (maps.get(i).id().equals(map.id())) index = i;
        selectMap(maps.get((index + 1) % maps.size()), true);
    }

    /**
     * Keeps the current scale; with no player or a different dimension it centres on the capital
     * instead.
     */
    private void centerPlayer() {
        if (minecraft.player != null && map.world().equals(playerWorld())) {
            view = new KingdomMapRaster.View(minecraft.player.getX(), minecraft.player.getZ(), view.scale(), mapW, mapH);
            dirty = true;
        } else centerCapital();
    }

    /**
     * Centres on the mean of the points of the first "capital" area in this map's world: points
     * (0,0), (10,0), (10,20) give (6.67, 6.67). Without one, it uses the start position from
     * settings, which is the DEFAULT value until settings load.
     */
    private void centerCapital() {
        for (KingdomMapData.Area area : snapshot.areas()) {
            if (area.world().equals(map.world()) && area.kind().equals("capital")) {
                double x = 0, z = 0;
                for (KingdomMapData.Point point : area.points()) { x += point.x(); z += point.z(); }
                view = new KingdomMapRaster.View(x / area.points().size(), z / area.points().size(), view.scale(), mapW, mapH);
                dirty = true;
                return;
            }
        }
        view = new KingdomMapRaster.View(settings.startX(), settings.startZ(), view.scale(), mapW, mapH);
        dirty = true;
    }

    /**
     * Dimension identifier string of the client's level, compared against the world field of maps,
     * areas and players.
     */
    private String playerWorld() {
        return minecraft.level == null ? "" : minecraft.level.dimension().identifier().toString();
    }

    /**
     * Walks the visible tile keys and skips any that are cached, pending or still in backoff. It
     * stops once 8 are pending or the worker rejects a task, and a key is marked pending only
     * after it was queued. The epoch and settings are captured so the task decodes with the
     * settings current at request time.
     */
    private void requestTiles() {
        for (KingdomMapData.TileKey key : KingdomMapRaster.visible(map.id(), view, settings)) {
            if (pending.size() >= 8) return;
            if (tiles.containsKey(key) || pending.contains(key)
                    || failed.getOrDefault(key, 0L) > System.currentTimeMillis()) continue;
            int requestEpoch = epoch;
            KingdomMapData.Settings currentSettings = settings;
            boolean queued = worker.submit(() -> {
                Object value;
                try {
                    value = KingdomMapData.tile(KingdomMapData.fetch(KingdomMapData.tilePath(key), KingdomMapData.TILE_LIMIT),
                            currentSettings, key.lod());
                } catch (Exception e) { value = Boolean.FALSE; }
                complete(new Result(requestEpoch, "tile", key, value));
            });
            if (!queued) return;
            pending.add(key);
        }
    }

    /**
     * The terrain is rasterised from cached tiles, then areas are painted into the same pixel
     * array, which is copied row-major (index z * mapW + x) into the image.
     */
    private void rebuildTexture() {
        int[] pixels = KingdomMapRaster.terrain(map.id(), view, settings, tiles);
        KingdomMapRaster.areas(pixels, view, map.world(), snapshot.areas());
        NativeImage image = new NativeImage(mapW, mapH, false);
        for (int z = 0; z < mapH; z++) for (int x = 0; x < mapW; x++)
            image.setPixel(x, z, pixels[z * mapW + x]);
        // A size change after a resize needs a new texture, so the old one is released and
        // recreated below.
        if (texture != null && (textureWidth != mapW || textureHeight != mapH)) {
            minecraft.getTextureManager().release(textureId);
            texture = null;
        }
        if (texture == null) {
            texture = new DynamicTexture(() -> "ValvaTra kingdom map", image);
            minecraft.getTextureManager().register(textureId, texture);
            textureWidth = mapW;
            textureHeight = mapH;
        } else {
            texture.setPixels(image);
            texture.upload();
        }
        dirty = false;
        lastRaster = System.currentTimeMillis();
    }

    /**
     * Rebuilds when there is no texture yet, or when dirty and at least 40 ms have passed, so a
     * drag rebuilds at most about 25 times a second. UV 0..1 stretches the whole texture over the
     * map rectangle.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        ImperialSkin.frame(g, panelX, panelY, panelW, panelH);
        ImperialSkin.title(g, imperialFont, "CARTE DU ROYAUME", panelX + 8, panelY + 6, panelW - 16, RoyalTheme.GOLD);
        g.text(imperialFont, ImperialSkin.fit(imperialFont, "Molette : zoom · Glisser : déplacer · N ↑", panelW - 16),
                panelX + 8, panelY + 20, RoyalTheme.MUTED, false);
        if (!closed) {
            if (texture == null || (dirty && System.currentTimeMillis() - lastRaster >= 40L)) rebuildTexture();
            g.blit(textureId, mapX, mapY, mapX + mapW, mapY + mapH, 0, 1, 0, 1);
            ImperialSkin.border(g, mapX, mapY, mapW, mapH, RoyalTheme.GOLD);
            drawPlayers(g);
            // A status message wins; otherwise, with no tile cached, pending requests mean loading
            // and none pending means nothing to show.
            if (!status.isEmpty()) label(g, status, mapX + 5, mapY + 5, mapW - 10, 0xFFF4DEB0);
            else if (tiles.isEmpty()) label(g, pending.isEmpty()
                    ? "Terrain non cartographié ou indisponible" : "Chargement du terrain…",
                    mapX + 5, mapY + 5, mapW - 10, 0xFFF4DEB0);
            if (inside(mx, my)) hover(g, mx, my);
        }
        // Blocks per pixel is the rounded inverse of scale: scale .8 gives 1.25, shown as 1.
        String legend = "Or : capitale · Vert : villages · Bleu : parcelles · "
                + Math.round(1 / view.scale()) + " blocs/px";
        g.text(imperialFont, ImperialSkin.fit(imperialFont, legend, panelW - 16),
                panelX + 8, panelY + panelH - 14, RoyalTheme.MUTED, false);
        super.extractRenderState(g, mx, my, delta);
    }

    /**
     * Other players come from the snapshot in blue, skipping the local player's UUID; the local
     * player is drawn last from the live client position, so it sits on top and is current.
     */
    private void drawPlayers(GuiGraphicsExtractor g) {
        String own = minecraft.player == null ? "" : minecraft.player.getGameProfile().id().toString();
        for (KingdomMapData.Player player : snapshot.players())
            if (player.world().equals(map.world()) && !player.id().equals(own))
                marker(g, player.x(), player.z(), 0xFF76D3F2, player.name());
        if (minecraft.player != null && map.world().equals(playerWorld()))
            marker(g, minecraft.player.getX(), minecraft.player.getZ(), 0xFFFFFFFF, "Toi");
    }

    /**
     * Markers within 4 pixels of an edge are skipped so the 7-pixel square stays inside the map.
     * Names are shown only at scale .2 or more with at least 16 pixels of room above, and are
     * clamped horizontally inside the map.
     */
    private void marker(GuiGraphicsExtractor g, double x, double z, int color, String name) {
        int px = view.pixelX(x), pz = view.pixelZ(z);
        if (px < 4 || pz < 4 || px >= mapW - 4 || pz >= mapH - 4) return;
        px += mapX; pz += mapY;
        g.fill(px - 3, pz - 3, px + 4, pz + 4, 0xFF142532);
        g.fill(px - 2, pz - 2, px + 3, pz + 3, color);
        if (view.scale() >= .2 && pz - mapY >= 16) {
            String text = ImperialSkin.fit(imperialFont, name, Math.min(90, mapW - 8));
            int tx = Math.clamp(px - imperialFont.width(text) / 2, mapX + 4,
                    mapX + mapW - imperialFont.width(text) - 4);
            label(g, text, tx, pz - 14, Math.min(90, mapW - 8), color);
        }
    }

    /**
     * Converts the cursor to world coordinates and floors them to block coordinates (−0.5 becomes
     * −1), then prefixes the name of the first area in this world that contains the point.
     */
    private void hover(GuiGraphicsExtractor g, int mx, int my) {
        double x = view.worldX(mx - mapX), z = view.worldZ(my - mapY);
        String name = "X " + (long) Math.floor(x) + " · Z " + (long) Math.floor(z);
        for (KingdomMapData.Area area : snapshot.areas())
            if (area.world().equals(map.world()) && KingdomMapRaster.contains(area, x, z)) {
                name = area.name() + " · " + name;
                break;
            }
        label(g, name, mapX + 5, mapY + mapH - 15, mapW - 10, 0xFFFFFFFF);
    }

    /**
     * Fits the text to max − 6 pixels and draws a translucent backdrop 6 pixels wider than the
     * text, starting 2 pixels left of x.
     */
    private void label(GuiGraphicsExtractor g, String value, int x, int y, int max, int color) {
        String text = ImperialSkin.fit(imperialFont, value, Math.max(1, max - 6));
        int w = imperialFont.width(text) + 6;
        g.fill(x - 2, y - 2, x + w, y + 10, 0xD917252F);
        g.text(imperialFont, text, x + 1, y, color, false);
    }

    /**
     * Strict bounds, so the outer edge pixels of the map rectangle do not count as inside.
     */
    private boolean inside(double x, double y) {
        return x > mapX && y > mapY && x < mapX + mapW - 1 && y < mapY + mapH - 1;
    }

    private void zoom(double delta, double px, double py) {
        view = view.zoom(delta, px, py);
        dirty = true;
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // The map key also closes the screen, so it toggles the map.
        if (HudKeys.MAP.matches(key)) { onClose(); return true; }
        return super.keyPressed(key);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        // Buttons get the click first; a right click (button 1) inside the map starts panning and
        // clears focus from any button.
        if (super.mouseClicked(event, dbl)) return true;
        if (event.button() == 1 && inside(event.x(), event.y())) {
            dragging = true;
            setFocused(null);
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging && event.button() == 1) {
            view = view.pan(dx, dy);
            dirty = true;
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 1 && dragging) {
            dragging = false;
            setDragging(false);
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Zooms about the cursor, converted to map-local pixels.
     */
    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        if (inside(x, y)) {
            zoom(vertical, x - mapX, y - mapY);
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    /**
     * Button drawn with the imperial card style, its label fitted to the width and centred on both
     * axes, with 9 as the text height.
     */
    private final class MapButton extends Button {
        MapButton(int x, int y, int w, int h, String label, Runnable action) {
            super(x, y, w, h, Component.literal(label), b -> action.run(), DEFAULT_NARRATION);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int x, int y, float delta) {
            ImperialSkin.card(g, getX(), getY(), getWidth(), getHeight(), isHoveredOrFocused(), true);
            String text = ImperialSkin.fit(imperialFont, getMessage().getString(), getWidth() - 6);
            g.text(imperialFont, text, getX() + (getWidth() - imperialFont.width(text)) / 2,
                    getY() + (getHeight() - 9) / 2, RoyalTheme.INK, false);
        }
    }
}
