/*
 * Shows an in-game wiki as a framed panel with two views, chosen by `topic`. When `topic` is -1,
 * it shows an index of topic buttons laid out two per row. Otherwise it shows one topic's French
 * text, word-wrapped to the panel width and split into pages. Buttons and the close handler only
 * change `topic`, `page` or `indexPage` and then call `rebuildWidgets`, so `init` re-derives the
 * layout, clamps the page and recreates every widget from that state. The constructor records the
 * text of the parent screen's edit boxes, and `onClose` writes it back after returning to the
 * parent. Rendering draws the panel, title, icon, the current page of lines and a page counter,
 * then lets the superclass draw the widgets on top.
 */
package fr.valvatra.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class WikiScreen extends Screen {
	/**
	 * This field shadows the superclass font and is reassigned in `init` from `minecraft.font`, so
	 * wrapping and drawing always use the styled font.
	 */
	private Font font = ImperialTypography.font(super.font);

	private final Screen parent;
	/**
	 * Holds the values of the parent's edit boxes in child order, captured when the wiki opens and
	 * restored in the same order when it closes.
	 */
	private final List<String> inputs = new ArrayList<>();
	/**
	 * -1 selects the index view; any other value indexes `TITLES`, `CONTENT` and `ICONS` together,
	 * and `lines()` needs it to be non-negative.
	 */
	private int topic = -1;
	/**
	 * Holds the page within the wrapped text of the current topic; `init` clamps it, so `turn` can
	 * move it past either end without checking.
	 */
	private int page;
	private int indexPage;
	/**
	 * The panel rectangle is computed in `init` from the screen size and drives all layout, the
	 * wrap width and the page capacities.
	 */
	private int x;
	private int y;
	private int w;
	private int h;

	/**
	 * Entries match `CONTENT` and `ICONS` position by position; all three arrays hold 15 entries.
	 */
	private static final String[] TITLES = {
			"Bien débuter",
			"Communautés et droits",
			"Niveau et qualité",
			"Banque et argent",
			"Terrains et logement",
			"Totem et fortifications",
			"Voyages et Terres sauvages",
			"PvP",
			"PNJ et escortes",
			"Amis et groupes",
			"Commerce et ventes",
			"Entretien du territoire",
			"Transformer ou supprimer",
			"Java et Bedrock",
			"Artisanat et minerais rares"
	};

	/**
	 * Paragraphs are separated by a blank line, which `lines()` turns into an empty line of
	 * output.
	 */
	private static final String[] CONTENT = {
			"Bienvenue dans la capitale impériale. Ouvre Espace ValvaTra pour retrouver ton personnage, ton Totem, les voyages, les aventures et la communauté.\n\nDécouvre la banque et l’Hôtel des ventes sur place. Pour vendre tes produits ou acheter le stock de la capitale, il faut te rendre au guichet : la vente se fait sur place. Le menu Métiers présente tes niveaux, tes activités et tes crafts.\n\nInstalle tes constructions durables dans un territoire protégé ou sur une parcelle achetée ou louée. Les Terres sauvages se renouvellent chaque semaine.",
			"Tu peux rejoindre une communauté ou fonder un village ou un groupe libre. Les grades personnalisés organisent les membres ; ils ne donnent aucun pouvoir d’administration du serveur.\n\nLe contrôle du Totem est réservé à son propriétaire et aux Fondateurs du serveur. Les droits de construction des membres restent soumis aux permissions du territoire.\n\nLa capitale est un espace commun spécial : y acheter ou louer une parcelle n’empêche pas de rejoindre une autre communauté. Hors de tes parcelles autorisées, ses constructions sont protégées.",
			"Le niveau global progresse en vainquant des mobs. Récolter, fabriquer et vendre ne donnent pas d’expérience globale. Les métiers ne versent plus de pièces.\n\nTon niveau améliore les chances et la qualité maximale des matières récoltées. Au niveau 1, les nouvelles récoltes valent entre 1 et 5, même pour un Fondateur. Au niveau 500 et au-delà, chaque nouvelle récolte est de qualité 100. Le craft conserve la qualité des ingrédients, en survie comme en créatif. Les anciennes ressources gardent leur qualité. Les ressources se regroupent par 64 avec une moyenne pondérée par les quantités : 32 bois qualité 2 et 32 bois qualité 4 donnent 64 bois qualité 3. Les décimales de cette moyenne sont conservées, même si la qualité affichée est arrondie en dessous. Le craft prend la moyenne des unités réellement consommées, bâtons compris, arrondie en dessous. Aucun bonus de niveau ni hasard au craft. Deux lingots qualité 100 et un bâton qualité 10 donnent une épée qualité 70. Le bois transmet sa qualité aux planches puis aux bâtons ; le four conserve celle du minerai. Sans qualité indiquée, un ingrédient compte pour 25.\n\nLa qualité 0 ou 1 conserve les statistiques normales de l’équipement. De 1 à 100, les bonus progressent avec la qualité. Qualité 100 : durabilité ×2, dégâts des armes, points d’armure et vitesse des outils ×1,45. Les enchantements, les règles de combat et les limites de protection de Minecraft restent applicables.\n\nLe niveau global du personnage et les six niveaux du Totem sont deux progressions différentes.",
			"Gagne des pièces en vendant tes produits. L’Hôtel des ventes se trouve dans la capitale. Sélectionne un objet, choisis la quantité puis prépare et confirme la vente.\n\nLe stock proposé à l’achat vient des dépôts des joueurs. Les cours évoluent selon les ventes et les achats ; qualité et usure comptent dans le prix. Vérifie toujours le total avant confirmation.\n\nLa banque conserve ton argent et permet les virements et les billets. Les communautés disposent de leur propre trésorerie. Le temps de jeu, les métiers et les mobs ne donnent pas automatiquement de pièces.",
			"Dans la capitale et les villages, les parcelles proposées peuvent être achetées ou louées. Consulte la borne, vérifie la surface, le prix, la période de location et les taxes, puis confirme.\n\nTu peux construire dans ta parcelle autorisée, même dans la capitale. Cela ne donne pas le droit de modifier les rues, les murailles, les équipements communs ni les parcelles des autres joueurs.\n\nLes responsables délimitent les parcelles avec le bornage : clique les coins dans l’ordre, puis reclique le premier point pour terminer. Accroupi + clic annule le dernier point.",
			"À l’Hôtel des ventes, Fonder une communauté permet d’acheter le Totem pour 5 000 pièces. Choisis un village avec parcelles ou un groupe libre.\n\nLes six niveaux vont de 50 × 50 à 250 × 250 blocs : 50, 75, 100, 140, 180 et 250. Les cristaux servent à évoluer ; le niveau maximum est 6.\n\nUn joueur possède au maximum un Totem actif. La pose réserve au moins 300 × 300 blocs pour ses futures évolutions, sans protéger immédiatement toute cette surface. Les futures murailles du niveau 6 restent à au moins 30 blocs de la muraille de la capitale. Villages et groupes libres reçoivent automatiquement leurs fortifications dès le niveau 1 : barrières de sapin sur deux blocs de haut. Le niveau 2 ajoute des poteaux de bois, des couronnements de pierre et des lanternes ; le niveau 3 forme un muret de pierre avec piliers sculptés et dessus en sapin. La muraille se construit puis évolue automatiquement avec le Totem. Herbe, fleurs et neige sont dégagées ; un vrai obstacle doit être déplacé. Le chantier reprend quand son tracé est libre.\n\nÀ l’agrandissement, les fortifications générées sont remplacées au nouveau bord quand le tracé est valide. Les blocs modifiés par un joueur sont préservés. Le niveau 6 donne accès à une grande enceinte de pierre, avec tours à flèches et quatre portes ouvertes. La capitale possède une variante impériale bleue et dorée.",
			"La capitale est ton point de départ. Utilise Voyages pour consulter les destinations disponibles et leur éventuel coût avant confirmation.\n\nLes Terres sauvages permettent de récolter et d’explorer. Elles se renouvellent chaque semaine. La capitale, les territoires protégés et les propriétés sont conservés.\n\nÉvite les constructions permanentes hors des zones protégées. Une destination obstruée ou une restriction de combat peut empêcher un trajet.",
			"ValvaTra est un serveur PvP : ton PvP est activé par défaut. Tu peux le désactiver dans ton profil. Après chaque changement, attends 30 minutes avant de le modifier à nouveau. Un combat récent bloque aussi le changement.\n\nDans le nouveau monde, le PvP entre joueurs reste interdit dans la capitale et les claims protégés. Ailleurs, les deux joueurs doivent avoir leur PvP activé.\n\nTon état PvP apparaît au-dessus de ton personnage. Désactiver le PvP n’empêche pas les monstres de t’attaquer.",
			"Les gardes et les escortes sont distincts. Les gardes protègent leur territoire ; l’escorte personnelle s’active depuis Mon personnage → Mon escorte lorsque ton grade le permet.\n\nUne escorte accompagne le joueur et combat les monstres proches. Les Fondateurs disposent aussi d’outils d’administration des PNJ.\n\nL’attaque automatique des membres de communautés ennemies, avec respect du PvP OFF, fait partie des adaptations en préparation.",
			"Retrouve les amis et groupes depuis Communauté. Une invitation doit être acceptée par le joueur concerné.\n\nUn groupe d’amis ne donne pas automatiquement les droits d’un territoire. Les autorisations de construction dépendent de la communauté et des parcelles ; l’argent et l’expérience ne sont pas partagés automatiquement.",
			"Pour vendre au marché de la capitale, rends-toi à l’Hôtel des ventes. Le menu Métiers explique la progression ; le commerce et les achats restent accessibles auprès des services sur place.\n\nLa rubrique Décorations de l’Hôtel des ventes propose 70 meubles médiévaux à acheter. Le métier Bûcheron débloque aussi 27 recettes de meubles aux paliers 10, 20 et 30, dans l’établi classique et le livre de recettes. Vérifie le prix puis confirme l’achat. Clique sur une surface autorisée pour poser ton meuble ; accroupis-toi et clique dessus pour le récupérer. Le meuble est lié à son propriétaire ; un Fondateur peut aussi le récupérer. Ces objets sont décoratifs, sans stockage ni couchage.\n\nChoisis l’objet dans ton inventaire puis la quantité. Préparer la vente affiche le montant à vérifier avant confirmation. Actualise si ton inventaire ou les cours ont changé.\n\nSur une parcelle Commerce autorisée, les plaques de vente permettent également de proposer des produits aux autres joueurs. Le prix du lot est présenté avant l’achat.",
			"La poussière alimente la protection du Totem. Un réservoir plein représente 30 jours d’autonomie, quel que soit son niveau. La consommation quotidienne augmente avec le niveau ; consulte la réserve et les alertes du Totem.\n\nLa poussière peut être obtenue en combattant des mobs. Une pile de 64 poussières dans une case de craft donne un cristal du Royaume ; cette recette figure dans le livre. Les cristaux sont destinés à l’évolution des territoires ; leur distribution sur les boss reste en cours d’ajustement.\n\nLa capitale impériale reste permanente. Ne confonds pas son fonctionnement avec la réserve des communautés des joueurs.",
			"Le propriétaire peut convertir son village en groupe libre, ou son groupe libre en village, si les conditions affichées sont remplies. Les parcelles et engagements en cours peuvent empêcher une conversion.\n\nTotem → Territoire → Supprimer mon territoire demande une confirmation. Les fortifications générées sont retirées progressivement, en préservant les modifications des joueurs. Les constructions personnelles restent mais ne bénéficient plus de la protection du territoire supprimé.\n\nLes parcelles vendues et les locations actives doivent être réglées avant suppression. La capitale ne peut pas être supprimée.",
			"Le launcher ValvaTra installe le client Java adapté et ses mises à jour. Ferme Minecraft puis relance le launcher pour récupérer la dernière version.\n\nLa compatibilité Bedrock est en cours de développement et de tests. Elle n’est pas encore ouverte au public. Les menus, objets personnalisés et comptes doivent fonctionner correctement avant l’ouverture.\n\nLes futures informations de connexion seront publiées sur le site et dans les actualités.",
			"Fabrique tes équipements à l’établi habituel en utilisant les matériaux de la recette. La qualité finale est la moyenne des ingrédients consommés, sans bonus du niveau du personnage.\n\nLa gamme Volcanic a les performances du diamant, avec 5 % de durabilité de base en plus. Chaque pièce portée réduit les dégâts de feu et de lave de 3,75 %, soit 15 % au complet, sans immunité totale. Les objets Volcanic au sol ne brûlent pas. Le minerai apparaît très rarement près de la lave naturelle dans les Terres sauvages. Fais fondre les éclats, puis fabrique à l’établi : la qualité se conserve à la fonte et influence le résultat.\n\nLa Vanadinite sert à fabriquer des outils, des armes et des armures spécifiques. Consulte le livre de recettes pour la disposition et les ingrédients. Le minerai, le matériau utilisable et l’équipement sont des objets distincts.\n\nLes activités de métier validées donnent de l’XP métier et un peu d’XP personnage, en survie dans le Royaume. Elles ne versent pas de pièces automatiques : vends tes produits pour gagner de l’argent. Les combats donnent aussi de l’XP personnage. Consulte Métiers pour les paliers et les activités de chacun."
	};

	/**
	 * Builds the 42 by 18 "Wiki" button that other screens embed; pressing it opens a new wiki on
	 * top of the screen passed in as parent.
	 */
	public static Button button(Screen parent, int x, int y) {
		return Button.builder(Component.literal("Wiki"), b -> Minecraft.getInstance().gui.setScreen(new WikiScreen(parent)))
				.bounds(x, y, 42, 18).build();
	}

	/**
	 * Re-initialising the parent on return can recreate its edit boxes, so their current values
	 * are stored here for `onClose` to put back.
	 */
	public WikiScreen(Screen parent) {
		super(Component.literal("Wiki ValvaTra"));
		this.parent = parent;
		if (parent != null) for (GuiEventListener child : parent.children()) {
			if (child instanceof EditBox box) inputs.add(box.getValue());
		}
	}

	private static final Item[] ICONS = {
			Items.OAK_LOG,
			Items.NAME_TAG,
			Items.IRON_PICKAXE,
			Items.GOLD_INGOT,
			Items.OAK_DOOR,
			Items.BRICKS,
			Items.ENDER_PEARL,
			Items.IRON_SWORD,
			Items.PLAYER_HEAD,
			Items.CLOCK,
			Items.GOLD_NUGGET,
			Items.SADDLE,
			Items.GRASS_BLOCK,
			Items.SKELETON_SKULL,
			Items.SMITHING_TABLE
	};

	/**
	 * Any index outside the array, such as -1, falls back to a book icon instead of throwing.
	 */
	private static Item icon(int index) {
		return index >= 0 && index < ICONS.length ? ICONS[index] : Items.BOOK;
	}

	/**
	 * Wraps the current topic greedily: words are appended while the line stays within `w - 30`
	 * pixels, so it must run after `init` has set `w` and `font`.
	 */
	private List<String> lines() {
		ArrayList<String> out = new ArrayList<>();
		// The limit -1 keeps empty pieces, so "a\n\nb" yields "a", "" and "b", and the blank line
		// between paragraphs survives.
		for (String paragraph : CONTENT[topic].split("\n", -1)) {
			if (paragraph.isEmpty()) {
				out.add("");
				continue;
			}
			String line = "";
			for (String word : paragraph.split(" ")) {
				String candidate = line.isEmpty() ? word : line + " " + word;
				// The `!line.isEmpty()` guard puts a single word wider than the limit on a line of
				// its own rather than emitting an empty line.
				if (font.width(candidate) > w - 30 && !line.isEmpty()) {
					out.add(line);
					line = word;
				} else {
					line = candidate;
				}
			}
			out.add(line);
		}
		return out;
	}

	/**
	 * Counts text lines per page at 12 pixels each below the header and footer; at the maximum
	 * height of 244 this is (244 - 130) / 12 = 9, and it is never less than 1.
	 */
	private int capacity() {
		return Math.max(1, (h - 130) / 12);
	}

	private int indexCapacity() {
		// Counts index rows of 27 pixels, two buttons per row; at height 244 that is 114... rather
		// (244 - 103) / 27 = 5 rows, so 10 topics per index page.
		return Math.max(1, (h - 103) / 27) * 2;
	}

	private int indexPages() {
		// Uses ceiling division: 15 titles with 10 slots gives (15 + 9) / 10 = 2 pages.
		return (TITLES.length + indexCapacity() - 1) / indexCapacity();
	}

	/**
	 * Moves whichever page counter belongs to the current view, then rebuilds so `init` clamps it
	 * and refreshes which arrow buttons are enabled.
	 */
	private void turn(int delta) {
		if (topic < 0) indexPage += delta;
		else page += delta;
		rebuildWidgets();
	}

	@Override
	protected void init() {
		// The panel is capped at 370 by 244 and keeps an 8-pixel margin on each side of smaller
		// screens, then is centred; for example, a width of 300 gives `w` = 284 and `x` = 8.
		font = ImperialTypography.font(minecraft.font);
		w = Math.min(370, width - 16);
		h = Math.min(244, height - 16);
		x = (width - w) / 2;
		y = (height - h) / 2;

		int pages;
		int current;
		if (topic < 0) {
			pages = indexPages();
			// `indexPages()` is at least 1 because `TITLES` is not empty, so the clamp range 0 to
			// pages - 1 is always valid.
			indexPage = Math.clamp(indexPage, 0, pages - 1);
			current = indexPage;
			int start = indexPage * indexCapacity();
			// Shows only this page's slice of titles; `slot % 2` picks the column and `slot / 2`
			// the row, and each button is `(w - 30) / 2` wide, which leaves a small gap between
			// the two columns.
			for (int i = start; i < Math.min(TITLES.length, start + indexCapacity()); i++) {
				int slot = i - start;
				addRenderableWidget(new TopicButton(x + 12 + (slot % 2) * (w - 24) / 2, y + 42 + (slot / 2) * 27, (w - 30) / 2, i));
			}
		} else {
			// Computes the page count of the wrapped text by ceiling division, so the clamp below
			// keeps a stored page inside the current layout after a resize.
			pages = (lines().size() + capacity() - 1) / capacity();
			page = Math.clamp(page, 0, Math.max(0, pages - 1));
			current = page;
		}

		// The arrow buttons are disabled on the first and last pages, which keeps `turn` inside
		// the range that `init` clamps to anyway.
		addRenderableWidget(Button.builder(Component.literal("Précédent"), b -> turn(-1))
				.bounds(x + 12, y + h - 61, 95, 20).build()).active = current > 0;
		addRenderableWidget(Button.builder(Component.literal("Suivant"), b -> turn(1))
				.bounds(x + w - 107, y + h - 61, 95, 20).build()).active = current + 1 < pages;
		// The bottom button goes through `onClose`, so it steps back to the index from a topic and
		// leaves the wiki from the index.
		addRenderableWidget(Button.builder(Component.literal(topic < 0 ? "Retour au menu" : "Sommaire du Wiki"), b -> onClose())
				.bounds(x + 12, y + h - 30, w - 24, 20).build());
	}

	/**
	 * The class is an inner class so that its press handler can set the outer `topic` and `page`
	 * fields and rebuild the outer screen; `index` is kept for drawing.
	 */
	private final class TopicButton extends Button {
		final int index;

		TopicButton(int xx, int yy, int ww, int i) {
			// Opening a topic always starts at its first page, and the rebuild switches `init` to
			// the text branch.
			super(xx, yy, ww, 22, Component.literal(TITLES[i]), b -> {
				topic = i;
				page = 0;
				rebuildWidgets();
			}, DEFAULT_NARRATION);
			this.index = i;
		}

		@Override
		protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
			PixelSkin.button(g, getX(), getY(), getWidth(), getHeight(), active, isHoveredOrFocused(), false, false);
			g.item(new ItemStack(icon(index)), getX() + 4, getY() + 3);
			ImperialSkin.title(g, WikiScreen.this.font, TITLES[index], getX() + 24, getY() + 5, getWidth() - 28, RoyalTheme.INK);
		}
	}

	@Override
	public void onClose() {
		if (topic >= 0) {
			topic = -1;
			page = 0;
			rebuildWidgets();
			return;
		}
		// After switching back, the parent's edit boxes are refilled by position; extra boxes
		// beyond the stored values keep whatever they currently hold.
		minecraft.gui.setScreen(parent);
		int i = 0;
		if (parent != null) for (GuiEventListener child : parent.children()) {
			if (child instanceof EditBox box && i < inputs.size()) box.setValue(inputs.get(i++));
		}
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the wiki is open.
		return false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
		PixelSkin.frame(g, x, y, w, h);
		ImperialSkin.crest(g, x + w / 2 - 5, y - 8, 16);
		// In the topic view the title starts 35 pixels in, which leaves room for the topic icon
		// drawn at `x + 12`.
		ImperialSkin.title(g, font, topic < 0 ? "Wiki ValvaTra" : TITLES[topic], x + (topic < 0 ? 12 : 35), y + 13, w - (topic < 0 ? 24 : 47), RoyalTheme.GOLD);

		if (topic >= 0) {
			g.item(new ItemStack(icon(topic)), x + 12, y + 11);
			// Only the first topic shows a row of four item-and-label steps, each in a quarter of
			// the inner width at `y + 34`, above where the text begins at `y + 64`.
			if (topic == 0) {
				Item[] steps = {Items.WOODEN_AXE, Items.WOODEN_PICKAXE, Items.PLAYER_HEAD, Items.EXPERIENCE_BOTTLE};
				String[] labels = {"Hache bois", "Pioche bois", "Livrer", "Grade niv. 2"};
				int cell = (w - 24) / 4;
				for (int i = 0; i < steps.length; i++) {
					int xx = x + 12 + i * cell;
					g.item(new ItemStack(steps[i]), xx, y + 34);
					g.text(font, labels[i], xx + 19, y + 39, RoyalTheme.INK, false);
				}
			}
			List<String> all = lines();
			// Draws at most `capacity()` lines starting at `page * capacity()`, and stops early at
			// the end of the list on the last page.
			int start = page * capacity();
			for (int i = 0; i < capacity() && start + i < all.size(); i++) {
				g.text(font, all.get(start + i), x + 14, y + 64 + i * 12, RoyalTheme.INK, false);
			}
		}

		// Java evaluates `indexPage + 1` as integer addition before joining the strings, so the
		// counter reads, for example, "1 / 2"; the topic count repeats the formula from `init`.
		String p = topic < 0 ? indexPage + 1 + " / " + indexPages() : (page + 1) + " / " + ((lines().size() + capacity() - 1) / capacity());
		g.text(font, p, x + (w - font.width(p)) / 2, y + h - 55, RoyalTheme.MUTED, false);
		// Widgets are drawn last so they appear over the frame and the text.
		super.extractRenderState(g, mx, my, dt);
	}
}
