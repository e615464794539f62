/*
 * Adds a backpack slot (inventory index 43, menu index 46) to the survival inventory screen and to
 * the creative inventory tab. It draws the slot, shows a tooltip while the slot is empty, and adds
 * a button asking the server to open the equipped bag. Screen positions come from leftPos and
 * topPos, which are read by reflection. nativeCreativeClick sends creative clicks that involve the
 * slot or signed bags to the survival inventory menu. nativeRouting is set only during that
 * routing, and creativeEchoAllowed reads it. Almost every entry point first checks supported().
 */
package fr.valvatra.client;

import fr.valvatra.protocol.AdventureItems;
import fr.valvatra.protocol.BackpackItems;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class BackpackInventoryControls {
	public static final int INVENTORY_SLOT = 43;
	public static final int MENU_SLOT = 46;
	public static final int SLOT_X = 130;
	public static final int SURVIVAL_Y = 62;
	public static final int CREATIVE_Y = 20;

	private static boolean nativeRouting;
	private static final Component EMPTY_TOOLTIP = Component.literal(
			"Emplacement de sac\nPlace ton sac ici pour libérer une case de l’inventaire."
					+ "\nMaj + clic sur un sac permet aussi de l’équiper.\nLe bouton à droite ouvre son rangement.");

	/**
	 * These are resolved when the class loads. If a field or method is missing, an
	 * IllegalStateException is thrown during class initialisation.
	 */
	private static final Field LEFT = declared(AbstractContainerScreen.class, "leftPos");
	private static final Field TOP = declared(AbstractContainerScreen.class, "topPos");
	static final Method ADD_WIDGET = method(Screen.class, "addRenderableWidget", GuiEventListener.class);

	private BackpackInventoryControls() {}

	/**
	 * getDeclaredField searches only the given class, so the field must be declared on
	 * AbstractContainerScreen itself.
	 */
	private static Field declared(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("Accès à l’inventaire des sacs", failure);
		}
	}

	private static Method method(Class<?> type, String name, Class<?> parameter) {
		try {
			Method method = type.getDeclaredMethod(name, parameter);
			method.setAccessible(true);
			return method;
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("Bouton de sac indisponible", failure);
		}
	}

	private static int number(Field field, Object screen) {
		try {
			return field.getInt(screen);
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("Position du sac indisponible", failure);
		}
	}

	/**
	 * Requires a player whose inventory has index 43 and whose menu has index 46, and
	 * InventoryAccessButton.available() must also hold.
	 */
	public static boolean supported() {
		LocalPlayer player = Minecraft.getInstance().player;
		return player != null && player.getInventory().getContainerSize() > INVENTORY_SLOT
				&& player.inventoryMenu.slots.size() > MENU_SLOT && InventoryAccessButton.available();
	}

	/**
	 * The creative screen counts only while its inventory tab is open.
	 */
	private static boolean inventoryVisible(AbstractContainerScreen<?> screen) {
		return screen instanceof InventoryScreen
				|| screen instanceof CreativeModeInventoryScreen creative && creative.isInventoryOpen();
	}

	/**
	 * Moves menu slot 46 to the backpack position and leaves every other slot at its vanilla
	 * coordinates; creativeY does the same vertically.
	 */
	public static int creativeX(int menuIndex, int vanillaX) {
		return menuIndex == MENU_SLOT ? SLOT_X : vanillaX;
	}

	public static int creativeY(int menuIndex, int vanillaY) {
		return menuIndex == MENU_SLOT ? CREATIVE_Y : vanillaY;
	}

	/**
	 * Skips screens that already have the button, so repeated inits add no duplicates.
	 */
	public static void install(AbstractContainerScreen<?> screen) {
		if (!supported()) return;
		for (GuiEventListener child : screen.children()) {
			if (child instanceof OpenBagButton) return;
		}
		try {
			ADD_WIDGET.invoke(screen, new OpenBagButton(screen));
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("Bouton de sac indisponible", failure);
		}
	}

	public static void anchor(AbstractContainerScreen<?> screen) {
		for (GuiEventListener child : screen.children()) {
			if (child instanceof OpenBagButton button) button.anchor();
		}
	}

	public static void background(AbstractContainerScreen<?> screen, GuiGraphicsExtractor graphics) {
		if (!supported() || !inventoryVisible(screen)) return;
		int x = number(LEFT, screen) + SLOT_X;
		int y = number(TOP, screen) + (screen instanceof CreativeModeInventoryScreen ? CREATIVE_Y : SURVIVAL_Y);
		// Copies an 18×18 slot frame from the inventory texture and places it 1 px up and left, so
		// the 16 px item area sits inside the border.
		graphics.blit(RenderPipelines.GUI_TEXTURED, AbstractContainerScreen.INVENTORY_LOCATION, x - 1, y - 1,
				7.0F, 83.0F, 18, 18, 256, 256);
		// The grey bag silhouette drawn below appears only while the slot is empty.
		if (!Minecraft.getInstance().player.getInventory().getItem(INVENTORY_SLOT).isEmpty()) return;
		int outline = 0xFF626262;
		graphics.fill(x + 5, y + 2, x + 11, y + 4, outline);
		graphics.fill(x + 4, y + 4, x + 12, y + 12, outline);
		graphics.fill(x + 5, y + 5, x + 11, y + 11, 0xFFA3A3A3);
		graphics.fill(x + 5, y + 8, x + 11, y + 10, 0xFF777777);
		graphics.fill(x + 7, y + 9, x + 9, y + 10, 0xFFB0B0B0);
		graphics.fill(x + 3, y + 5, x + 4, y + 11, 0xFF777777);
		graphics.fill(x + 12, y + 5, x + 13, y + 11, 0xFF777777);
	}

	public static void tooltip(AbstractContainerScreen<?> screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		if (!supported() || !inventoryVisible(screen)
				|| !Minecraft.getInstance().player.getInventory().getItem(INVENTORY_SLOT).isEmpty()) return;
		int x = number(LEFT, screen) + SLOT_X;
		int y = number(TOP, screen) + (screen instanceof CreativeModeInventoryScreen ? CREATIVE_Y : SURVIVAL_Y);
		// The 16×16 hit box matches the item area inside the drawn frame.
		if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
			graphics.setTooltipForNextFrame(Minecraft.getInstance().font, EMPTY_TOOLTIP, mouseX, mouseY);
		}
	}

	public static boolean signedBag(ItemStack stack) {
		return BackpackItems.marked(stack) && BackpackItems.id(stack) != null && BackpackItems.token(stack) != null;
	}

	public static boolean previewBag(ItemStack stack) {
		// A preview bag is a single unsigned backpack item of tier 0 to 5. If it is marked, its
		// marked tier must match its item and its color must be one of COLORS.
		if (stack.isEmpty() || stack.getCount() != 1 || BackpackItems.id(stack) != null || BackpackItems.token(stack) != null) return false;
		for (int tier = 0; tier < 6; tier++) {
			if (!stack.is(AdventureItems.backpack(tier))) continue;
			return !BackpackItems.marked(stack) || BackpackItems.tier(stack) == tier
					&& BackpackItems.COLORS.contains(BackpackItems.color(stack));
		}
		return false;
	}

	public static boolean nativeCreativeClick(CreativeModeInventoryScreen screen, Slot slot, int slotId, int button,
			ContainerInput input) {
		// RoyalFragmentCreativeControls gets the first chance to handle the click.
		if (RoyalFragmentCreativeControls.click(screen, slot, slotId, button, input)) return true;
		if (!supported() || !screen.isInventoryOpen()) return false;
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		int target = slot == null ? slotId : slot.getContainerSlot();
		// Dropping a carried preview bag on the slot with a left or right pickup places one copy
		// into menu slot 46 and clears the cursor. This happens only when the slot is empty or
		// also holds a preview bag; any other click on the slot is swallowed.
		if (target == MENU_SLOT && previewBag(player.inventoryMenu.getCarried())) {
			if (input == ContainerInput.PICKUP && (button == 0 || button == 1)
					&& (player.getInventory().getItem(INVENTORY_SLOT).isEmpty()
							|| previewBag(player.getInventory().getItem(INVENTORY_SLOT)))) {
				minecraft.gameMode.handleCreativeModeItemAdd(player.inventoryMenu.getCarried().copyWithCount(1), MENU_SLOT);
				player.inventoryMenu.setCarried(ItemStack.EMPTY);
			}
			return true;
		}
		boolean routed = target == MENU_SLOT || slot != null && signedBag(slot.getItem())
				|| signedBag(player.inventoryMenu.getCarried());
		// A hotbar key swap (buttons 0 to 8) or an offhand swap (40) is also routed when that
		// inventory item is a signed bag.
		if (input == ContainerInput.SWAP && (button >= 0 && button <= 8 || button == 40)) {
			routed |= signedBag(player.getInventory().getItem(button));
		}
		if (!routed) return false;
		// Clone clicks and targets beyond the inventory menu are swallowed without any action.
		if (input == ContainerInput.CLONE || target >= player.inventoryMenu.slots.size()) return true;
		AbstractContainerMenu previous = player.containerMenu;
		nativeRouting = true;
		// The containerMenu is swapped temporarily so the click applies to the survival inventory
		// menu. The finally block restores the previous menu and clears nativeRouting even if the
		// click throws.
		try {
			player.containerMenu = player.inventoryMenu;
			minecraft.gameMode.handleContainerInput(player.inventoryMenu.containerId, target, button, input, player);
			player.inventoryMenu.broadcastChanges();
		} finally {
			player.containerMenu = previous;
			nativeRouting = false;
		}
		return true;
	}

	public static boolean creativeEchoAllowed(int menuIndex, ItemStack clicked) {
		if (!RoyalFragmentCreativeControls.echoAllowed(menuIndex, clicked)) return false;
		// Returns false during routing, for slot 46, and for marked items that are not preview
		// bags.
		return !nativeRouting && menuIndex != MENU_SLOT && (!BackpackItems.marked(clicked) || previewBag(clicked));
	}

	public static final class OpenBagButton extends Button {
		private final AbstractContainerScreen<?> screen;

		public OpenBagButton(AbstractContainerScreen<?> screen) {
			// On the creative tab the button is 35 px wide labelled "Ouvrir"; in survival it is 20
			// px wide labelled "›".
			super(0, 0, screen instanceof CreativeModeInventoryScreen ? 35 : 20, 18,
					Component.literal(screen instanceof CreativeModeInventoryScreen ? "Ouvrir" : "›"),
					button -> open(), DEFAULT_NARRATION);
			this.screen = screen;
			setTooltip(Tooltip.create(Component.literal("Ouvrir le sac équipé\nRange d’abord l’objet tenu avec la souris.")));
			anchor();
		}

		/**
		 * Places the button just right of the slot, at slot x 130 plus 16 px plus a small gap.
		 * extractContents calls this every frame, so visibility and activity follow the current
		 * slot and cursor. The button is active only with a signed bag equipped and an empty
		 * cursor.
		 */
		public void anchor() {
			boolean creative = screen instanceof CreativeModeInventoryScreen;
			setX(number(LEFT, screen) + (creative ? 152 : 151));
			setY(number(TOP, screen) + (creative ? 19 : 61));
			visible = supported() && inventoryVisible(screen);
			LocalPlayer player = Minecraft.getInstance().player;
			active = visible && player != null && signedBag(player.getInventory().getItem(INVENTORY_SLOT))
					&& player.inventoryMenu.getCarried().isEmpty();
		}

		@Override
		protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			anchor();
			extractDefaultSprite(graphics);
			extractDefaultLabel(graphics.textRendererForWidget(this,
					GuiGraphicsExtractor.HoveredTextEffects.TOOLTIP_AND_CURSOR));
		}

		private static void open() {
			Minecraft minecraft = Minecraft.getInstance();
			LocalPlayer player = minecraft.player;
			// The conditions are checked again at click time. The container is closed before
			// inventory button 3901 is sent on the inventory menu.
			if (player == null || !player.inventoryMenu.getCarried().isEmpty()
					|| !signedBag(player.getInventory().getItem(INVENTORY_SLOT))) return;
			player.closeContainer();
			minecraft.gameMode.handleInventoryButtonClick(player.inventoryMenu.containerId, 3901);
		}
	}
}
