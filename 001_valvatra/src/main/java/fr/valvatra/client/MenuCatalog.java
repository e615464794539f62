/*
 * Holds the fixed menu content and computes where its parts go on screen. The content is seven
 * titled sections, and each entry has a label, a short description and a command string. SECTIONS
 * is built once from immutable lists, so tab order follows declaration order. layout() depends
 * only on the screen size and the section count. It places one tab per section on a three-column
 * grid, then exactly four cards in a two-by-two grid below the tabs, then a back button in the
 * lower right corner.
 */
package fr.valvatra.client;

import java.util.ArrayList;
import java.util.List;

/** Tableau central unique des fonctions offertes au joueur. */
public final class MenuCatalog {
    public record Entry(String title, String description, String command) {
        public boolean available() { return command != null && !command.equals("@bankOnly"); }
    }

    /**
     * Entries keep declaration order, and the same title or command may appear in several
     * sections. For example, "valvatra panneaux" appears three times and "valvatra guider banque"
     * twice.
     */
    public record Section(String title, List<Entry> entries) {}

    private static Entry item(String title, String description, String command) {
        return new Entry(title, description, command);
    }
    /**
     * List.of makes the outer and inner lists immutable and rejects null elements. A null command
     * inside an Entry is still allowed, because only the record is an element.
     */
    public static final List<Section> SECTIONS = List.of(
            new Section("Mon personnage", List.of(
                    item("Mon escorte", "Bourgeois / Comte : 1 · Duc / Fondateur : 2", "valvatra escorte"),
                    item("Ma progression", "Quête, logement, richesse et fonctions", "valvatra progression"),
                    item("Mon profil", "Grade, métier ou fonction et temps actif", "valvatra profil"),
                    item("Mon interface", "Raccourcis, profil, quête et barre impériale", "@hud"),
                    item("Panneaux directionnels", "Écrire mes destinations et choisir les flèches", "valvatra panneaux"),
                    item("Mon métier", "XP, niveau et choix du métier", "valvatra metier"))),
            new Section("Téléportation", List.of(
                    item("Survie libre", "Monde permanent · inventaire indépendant · retour", "valvatra survie"),
                    item("Retour du portail", "Revenir près du portail de départ", "valvatra retour-portail"),
                    item("Trouver une banque", "Direction et distance du guichet le plus proche", "valvatra guider banque"),
                    item("Mairies et capitale", "100 pièces · gratuit Duc / Fondateur", "valvatra mairies"),
                    item("Trouver un portail Ressources", "Direction et distance vers le portail le plus proche", "valvatra guider ressources"),
                    item("Arrêter le guidage", "Masquer les indications", "valvatra guider stop"),
                    item("Monde factions", "Rejoindre la zone PvP", null))),
            new Section("Économie", List.of(
                    item("Trouver un guichet", "Me guider vers la banque la plus proche", "valvatra guider banque"),
                    item("Consulter mon argent", "Cliquer sur un guichet", "@bankOnly"),
                    item("Récupérer mes revenus", "Au guichet uniquement", "@bankOnly"),
                    item("Commerce", "Plaques de vente et entreprise", "valvatra commerce"),
                    item("Marché", "Consulter les produits en vente", "valvatra commerce marche"))),
            new Section("Ma ville", List.of(
                    item("Mes terrains", "Mon logement et mes contrats", "valvatra mairie locations"),
                    item("Carte de ma ville", "Territoire et parcelles", "valvatra mairie chez-moi"),
                    item("Panneaux directionnels", "Écrire mes destinations et choisir les flèches", "valvatra panneaux"),
                    item("Rejoindre les habitants", "Depuis la ville à rejoindre", "valvatra ville demander"))),
            new Section("Quêtes", List.of(
                    item("La Crypte du Roi déchu", "Donjon coopératif · 1 à 4 joueurs", "valvatra donjon"),
                    item("Les routes de l’Empire", "La lettre égarée · enquête et choix", "valvatra histoire"),
                    item("Missions de récolte", "Objectifs Voyageur, pièces et XP", "valvatra missions"),
                    item("Chantiers municipaux", "Projets, invitations et construction", "valvatra chantier"),
                    item("Premiers pas", "Hache et pioche en bois → Voyageur", "valvatra initiation"),
                    item("Commandes des mairies", "Livrer des ressources pour les chantiers", "valvatra commandes"))),
            new Section("Factions", List.of(
                    item("Ma faction", "Membres et informations", null),
                    item("Nos territoires", "Consulter les zones contrôlées", null),
                    item("Les alliances", "Diplomatie entre factions", null),
                    item("Guerres et combats", "Objectifs et affrontements PvP", null))),
            new Section("Administration", List.of(
                    item("Aider un joueur", "Me téléporter auprès d’un joueur connecté", "valvatra assistance"),
                    item("Attelages du royaume", "Charrette, calèche, diligence et carrosse royal", "valvatra vaporiere"),
                    item("Panneaux directionnels", "Signalisation blanche et flèches personnalisées", "valvatra panneaux"),
                    item("Atelier du Fondateur", "Sélection, démolition, remplissage et annulation", "valvatra editeur"),
                    item("Portails impériaux", "Capitale ↔ Terres de Guerre", "valvatra guerre administration"),
                    item("Me donner des pièces", "Créditer mon compte — Fondateur uniquement", "valvatra fonds-fondateur"),
                    item("PNJ Citoyen", "Installer et suivre un habitant autonome", "valvatra aventurier"),
                    item("Villes et villages", "Choisir le territoire à administrer", "valvatra mairie"),
                    item("Redevances impériales", "Contributions des villages et villes", "valvatra capitale"),
                    item("Demandes de village", "Examiner les candidatures de niveau 60", "valvatra progression demandes"),
                    item("Mode Créatif", "Passer en Créatif — uniquement pour toi", "valvatra mode creatif"),
                    item("Mode Survie", "Passer en Survie", "valvatra mode survie"),
                    item("Gérer les grades", "Attribution des rôles", "@grades"),
                    item("Créer un village", "Zone et maire responsable", "@town"),
                    item("Créer un guichet", "Recevoir le bloc bancaire", "valvatra banque creer"),
                    item("Fonder la capitale", "Recevoir la charte impériale", "valvatra mairie charte-capitale")))
    );

    /**
     * A screen rectangle in GUI pixels, given by its top-left corner and its size.
     */
    public record Box(int x, int y, int width, int height) {}
    /**
     * tabs holds one box per section in SECTIONS order, while cards always holds four boxes,
     * filled row by row.
     */
    public record Layout(Box panel, List<Box> tabs, List<Box> cards, Box back) {}

    /**
     * Example for a 400 by 300 screen: the panel is 384 by 260 at (8, 20) and tabs are 116 wide in
     * three rows, so tab 4 sits at (142, 76). Cards start at y 130 and are 177 by 53. The back
     * button is at (294, 253).
     */
    public static Layout layout(int screenWidth, int screenHeight) {
        // On small screens the panel keeps an 8 px margin on each side; on larger ones it is
        // capped at 480 by 260 and centred.
        int panelWidth = Math.min(480, screenWidth - 16);
        int panelHeight = Math.min(260, screenHeight - 16);
        int x = (screenWidth - panelWidth) / 2;
        int y = (screenHeight - panelHeight) / 2;
        List<Box> tabs = new ArrayList<>();
        List<Box> cards = new ArrayList<>();

        int paddingX = 12;
        int tabTop = 32;
        // Three tab columns share the inner width minus two 6 px gaps, and integer division drops
        // any remainder pixels.
        int tabWidth = (panelWidth - 2 * paddingX - 12) / 3;
        // This is the ceiling of the section count over three, so seven sections give three rows.
        int tabRows = (SECTIONS.size() + 2) / 3;
        for (int index = 0; index < SECTIONS.size(); index++) {
            // index % 3 picks the column and index / 3 the row. Rows are 24 px apart for 20 px
            // tall tabs, which leaves a 4 px gap.
            tabs.add(new Box(x + paddingX + (index % 3) * (tabWidth + 6), y + tabTop + (index / 3) * 24, tabWidth, 20));
        }
        // With two tab rows, cards start 86 px below the panel top. Each extra tab row pushes them
        // down 24 px, and a single row would pull them up 24 px.
        int contentY = y + 86 + (tabRows - 2) * 24;
        int cardWidth = (panelWidth - 2 * paddingX - 6) / 2;
        // Card height shrinks by the same 24 px per extra tab row. The two card rows and their 6
        // px gap therefore still end 38 px above the panel bottom, or 39 px when the numerator is
        // odd.
        int cardHeight = (panelHeight - 124 - 6 - (tabRows - 2) * 24) / 2;
        // Exactly four card boxes are produced, whatever the number of entries in a section.
        for (int index = 0; index < 4; index++) {
            cards.add(new Box(x + paddingX + (index % 2) * (cardWidth + 6),
                    contentY + (index / 2) * (cardHeight + 6), cardWidth, cardHeight));
        }
        // The back button is 86 by 19, with its right edge 12 px in from the panel's right side
        // and its bottom edge 8 px up from the panel's bottom.
        return new Layout(new Box(x, y, panelWidth, panelHeight), List.copyOf(tabs), List.copyOf(cards),
                new Box(x + panelWidth - 98, y + panelHeight - 27, 86, 19));
    }
}
