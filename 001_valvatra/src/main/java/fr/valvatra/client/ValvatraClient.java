package fr.valvatra.client;

import com.mojang.authlib.GameProfile;
import fr.valvatra.protocol.AdventureItems;
import fr.valvatra.protocol.AstralItems;
import fr.valvatra.protocol.BankPayload;
import fr.valvatra.protocol.CivicPayload;
import fr.valvatra.protocol.GuardEntity;
import fr.valvatra.protocol.ResidentEntity;
import fr.valvatra.protocol.SkinPayload;
import fr.valvatra.protocol.Vanadinite;
import fr.valvatra.protocol.VanadiniteCreative;
import fr.valvatra.protocol.Volcanic;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * The mod's start: the game client calls one method per event, and each hands on to the mod's
 * classes. Hooks that already have an engine method's shape (KingdomHud.hotbar,
 * ConnectionLoading.render, AccountLogin.answer...) are called by the client directly.
 */
public final class ValvatraClient {
    /**
     * Both types share the 0.6 × 1.95 size and, in start(), the same renderer.
     */
    public static final EntityType<GuardEntity> GUARD = new EntityType<>("valvatra:guard", EntityDimensions.scalable(0.6F, 1.95F));
    public static final EntityType<ResidentEntity> RESIDENT = new EntityType<>("valvatra:resident", EntityDimensions.scalable(0.6F, 1.95F));

    /** The client's entity renderer registry. */
    public interface Renderers {
        <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> renderer);
    }

    private ValvatraClient() {}

    /** Start, before the registries freeze: items and blocks, then the entity renderers. */
    public static void start(Renderers renderers) {
        AdventureItems.bootstrap();
        AstralItems.bootstrap();
        // The ore blocks register when their classes load.
        List.of(Vanadinite.ORE, Volcanic.ORE);
        renderers.register(GUARD, GuardRenderer::new);
        renderers.register(RESIDENT, GuardRenderer::new);
        renderers.register(EntityTypes.VALVATRA_STEAM_CAR, SteamCarRenderer::new);
        // Every vex, not only the mod's, is drawn with GhostCarrierRenderer.
        renderers.register(EntityType.VEX, GhostCarrierRenderer::new);
    }

    /** While the options are built: the mod's key mappings join the list. */
    public static void keys(Options options) {
        // Only mappings present in the returned array take effect.
        options.keyMappings = HudKeys.append(options.keyMappings);
    }

    /** After a creative tab's contents are built. */
    public static void creativeTab(CreativeModeTab tab) {
        VanadiniteCreative.populate(tab);
    }

    /** On the client thread, for each of the mod's payloads, with the connection that brought it. */
    public static void payload(ClientPacketListener connection, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (payload instanceof CivicPayload civic) {
            String json = civic.json();
            // Handlers are tried in order, and the first that returns true consumes the message.
            // Any JSON none of them takes opens a CivicScreen over the current screen, which
            // becomes its parent.
            if (CareerProgress.receive(connection, json) || PartyHud.receive(connection, json)
                    || DirectionSignScreen.receive(json) || CivicScreen.feedback(json)) return;
            mc.gui.setScreen(new CivicScreen(mc.gui.screen(), json));
        } else if (payload instanceof BankPayload bank) {
            mc.gui.setScreen(new BankScreen(bank));
        } else if (payload instanceof SkinPayload skin) {
            AccountSkins.receive(skin);
        }
    }

    public static void tick() {
        HudKeys.tick();
        // Service menus only tick while a chest screen is open.
        if (Minecraft.getInstance().gui.screen() instanceof ContainerScreen chest) VillageServiceMenus.tick(chest);
    }

    public static void hud(GuiGraphicsExtractor graphics) {
        KingdomHud.render(graphics);
        PartyHud.render(graphics);
    }

    /** Before a screen is shown: a village service chest is swapped for its own screen. */
    public static Screen opening(Screen screen) {
        // May return a different screen from the one passed in. Callers show the returned one.
        return VillageServiceMenus.decorate(screen);
    }

    /** After a screen's widgets are built: the buttons and decorations the mod adds to it. */
    public static void opened(Screen screen) throws ReflectiveOperationException {
        if (screen instanceof InventoryScreen || screen instanceof CreativeModeInventoryScreen) {
            AbstractContainerScreen<?> inventory = (AbstractContainerScreen<?>) screen;
            if (InventoryAccessButton.available()) {
                // The button is placed from the container's left, top and image size. The last
                // argument marks the creative layout.
                BackpackInventoryControls.ADD_WIDGET.invoke(screen, new InventoryAccessButton(
                        VillageBuildingPreview.LEFT.getInt(inventory), VillageBuildingPreview.TOP.getInt(inventory),
                        VillageBuildingPreview.IMAGE_WIDTH.getInt(inventory), VillageBuildingPreview.IMAGE_HEIGHT.getInt(inventory),
                        screen instanceof CreativeModeInventoryScreen));
            }
            // Runs whether or not the access button was added.
            BackpackInventoryControls.install(inventory);
        } else if (screen instanceof DisconnectedScreen disconnected) {
            // The button joins the screen's layout, whose widgets were registered as it opened:
            // rebuilding registers them again, the button among them.
            ReconnectControls.install(disconnected);
            disconnected.resize(disconnected.width, disconnected.height);
        } else if (screen instanceof ConnectScreen) {
            ConnectionLoading.positionCancel(screen);
        }
    }

    /** A chat message as it is shown: a player's (with its author) or the server's (author null). */
    public static Component chat(Component message, GameProfile author) {
        // A null author marks a server message.
        return author == null ? DiscordLinkChat.decorate(message) : ChatPortraits.decorate(message, author);
    }

    /** An item's tooltip lines, as the client shows them. */
    public static List<Component> tooltip(ItemStack stack, List<Component> lines) {
        // Works on a copy, so the caller's list is never changed here and may be immutable.
        List<Component> shown = new ArrayList<>(lines);
        KingdomResourceTooltips.append(stack, shown::add);
        // What is shown is the returned list, which need not be shown itself.
        return ProfessionRecipeTooltips.append(stack, shown);
    }

    public static void disconnect() {
        // Skins never carry over to the next connection.
        AccountSkins.clear();
    }
}
