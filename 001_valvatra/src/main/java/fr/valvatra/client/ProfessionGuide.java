/*
 * Holds the fixed text of the profession guide for six job ids: the craft milestones of each job
 * and the paragraphs of the three guide tabs. `paragraphs` builds one tab as a list of text tagged
 * with a `Tone`, adding the player's synced progress where it is available. `next` and the unlocks
 * tab both read the milestone table from `milestones`. `number` formats XP amounts with French
 * digit grouping.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.ProfessionMath;
import fr.valvatra.protocol.ProfessionRecipeRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Contenu consultable par le joueur : activités, paliers et règles des métiers. */
public final class ProfessionGuide {
  /**
   * Each tab carries the French label stored in `label`, and `paragraphs` chooses its content
   * builder from it.
   */
  public enum Tab { ACTIVITIES("Activités"), UNLOCKS("Paliers"), RULES("Règles");
    public final String label; Tab(String label) { this.label = label; }
  }
  /**
   * A tag on each paragraph that lets the renderer style headings, muted notes, and unlocked or
   * locked milestones differently.
   */
  public enum Tone { TEXT, HEADING, MUTED, AVAILABLE, LOCKED }
  public record Paragraph(String text, Tone tone) {}
  /**
   * A level threshold, the title of that step, and the crafts it opens.
   */
  public record Milestone(int level, String title, List<String> crafts) {}

  private ProfessionGuide() {}

  /**
   * Each job's milestones are listed in ascending level order, and `next` relies on that order. An
   * id outside these six throws, so for such an id the unlocks tab always fails, and the
   * activities tab fails once a progress entry is present.
   */
  public static List<Milestone> milestones(String job) {
    return switch (job) {
      case "FERMIER" -> List.of(at(10, "Soupes et ragoûts", "Soupe de champignons", "Soupe de betteraves", "Ragoût de lapin", "Soupe suspecte"),
          at(20, "Pâtisserie", "Tarte à la citrouille"), at(30, "Nourriture avancée", "Carotte dorée"));
      case "BUCHERON" -> List.of(
          at(10, "Tables, sièges et petits décors", "Tabouret de salle de bain", "Chaise", "Fauteuil de table",
              "Table de chevet", "Guéridon", "Table basse", "Porte-serviettes", "Miroir mural",
              "Lanterne sur poteau", "Lanterne murale"),
          at(20, "Rangement et étagères", "Grande armoire", "Commode double", "Coffre décoratif",
              "Armoire de salle de bain", "Placard de cuisine A vide", "Placard de cuisine B", "Miroir sur pied",
              "Grand miroir mural", "Console de salon", "Étagères Minecraft", "Bibliothèque", "Bibliothèque sculptée"),
          at(30, "Mobilier prestigieux", "Lit à baldaquin", "Lit double", "Fauteuil de salon", "Canapé",
              "Commode triple", "Vaisselier", "Table de banquet centrale", "Extrémité de table de banquet"));
      case "MINEUR" -> List.of(at(10, "Équipement en fer", "Épée, pioche, hache, pelle, houe et armure en fer"),
          at(20, "Équipement en or", "Épée, pioche, hache, pelle, houe et armure en or"),
          at(30, "Équipement en diamant", "Épée, pioche, hache, pelle, houe et armure en diamant"),
          at(40, "Vanadinite", "Armes, outils et armures en Vanadinite"),
          at(50, "Volcanic", "Armes, outils et armures en Volcanic"));
      case "FORGERON" -> List.of(at(10, "Protection", "Bouclier"), at(20, "Atelier", "Enclume"),
          at(30, "Équipement royal", "Armure royale"));
      // The leatherworker's steps start at level 5 and are closer together than the other jobs'
      // steps, which mostly fall every 10 levels.
      case "MAROQUINIER" -> List.of(at(5, "Premier sac", "Sac en cuir"), at(10, "Sac renforcé", "Sac en cuivre"),
          at(15, "Sac solide", "Sac en fer"), at(20, "Sac précieux", "Sac en or"),
          at(30, "Sac supérieur", "Sac en diamant"), at(40, "Sac de maître", "Sac en Netherite"));
      case "CONSTRUCTEUR" -> List.of(at(10, "Maçonnerie", "Briques de pierre"),
          at(20, "Pierre travaillée", "Briques de pierre sculptées", "Ardoise des abîmes polie"),
          at(30, "Finitions avancées", "Tuiles d’ardoise des abîmes", "Briques de quartz"));
      default -> throw new IllegalArgumentException("Métier inconnu");
    };
  }

  /**
   * Turns the varargs into an immutable list, so no milestone can be changed by callers.
   */
  private static Milestone at(int level, String title, String... crafts) {
    return new Milestone(level, title, List.of(crafts));
  }

  /**
   * Returns the first milestone whose level is strictly above the given one, or null when all are
   * reached. Example: "MAROQUINIER" at level 15 gives the level-20 milestone; at level 40 or above
   * it gives null.
   */
  public static Milestone next(String job, int level) {
    return milestones(job).stream().filter(m -> m.level() > level).findFirst().orElse(null);
  }

  /**
   * A null `job` means the player's progress has not arrived yet; each builder then shows a
   * waiting message instead of progress. The result is an immutable copy of the built list.
   */
  public static List<Paragraph> paragraphs(String id, Tab tab, ProfessionProgressState.Job job) {
    ArrayList<Paragraph> out = new ArrayList<>();
    switch (tab) {
      case ACTIVITIES -> activities(out, id, job);
      case UNLOCKS -> unlocks(out, id, job);
      case RULES -> rules(out, id);
    }
    return List.copyOf(out);
  }

  private static void add(List<Paragraph> out, Tone tone, String text) { out.add(new Paragraph(text, tone)); }

  /**
   * Writes a heading, then the job's ways to earn XP, then the player's next step, then the
   * general conditions for progress.
   */
  private static void activities(List<Paragraph> out, String id, ProfessionProgressState.Job job) {
    add(out, Tone.HEADING, "Comment gagner de l’XP " + ProfessionRecipeRules.jobName(id));
    // There is no default branch, so an unknown id adds no activity text here.
    switch (id) {
      case "FERMIER" -> {
        add(out, Tone.TEXT, "Récolte les cultures mûres, le cacao, les verrues du Nether et les baies : +3,2 XP Agriculture en moyenne par récolte validée.");
        add(out, Tone.TEXT, "Une fois les paliers atteints, prépare les soupes, la tarte à la citrouille et la carotte dorée : +3,2 XP en moyenne par fabrication validée.");
      }
      case "BUCHERON" -> {
        add(out, Tone.TEXT, "Coupe des bûches naturelles : +6,4 XP Bûcheron en moyenne par bloc validé. Le bois posé par un joueur ne donne pas d’XP de récolte.");
        add(out, Tone.TEXT, "Fabrique les objets en bois, les meubles et les étagères débloqués : +6,4 XP en moyenne par fabrication validée.");
      }
      case "MINEUR" -> {
        add(out, Tone.TEXT, "Mine des minerais naturels avec un outil adapté. Les gains d’XP Mineur augmentent avec la rareté : charbon 4, cuivre 8, fer 12, or 16, redstone 12, lapis 16 et quartz 6.");
        add(out, Tone.TEXT, "Diamant : 30 XP ; émeraude : 40 ; débris antiques : 60 ; Vanadinite : 80 ; Volcanic : 100. Les variantes des abîmes donnent les mêmes gains. La pierre et l’ardoise des abîmes donnent 1 XP par bloc, avec une limite de 64 XP par minute pour ces pierres.");
        add(out, Tone.TEXT, "Le minage et la fonte du fer restent accessibles avant le niveau 10. Ce palier débloque la fabrication des équipements en fer.");
        add(out, Tone.MUTED, "Fabriquer un équipement débloqué par Mineur donne de l’XP Forgeron : les deux métiers se complètent.");
      }
      case "FORGERON" -> {
        add(out, Tone.TEXT, "Fabrique des armes, outils et armures autorisés : +32 XP Forgeron par fabrication validée. Commence avec le bois et la pierre.");
        add(out, Tone.TEXT, "La fabrication de boucliers, d’enclumes et d’équipements royaux rapporte également +32 XP une fois leur palier atteint.");
        add(out, Tone.MUTED, "Le fer, l’or, le diamant, la Vanadinite et le Volcanic se débloquent avec Mineur. Leur fabrication fait progresser Forgeron.");
      }
      case "MAROQUINIER" -> {
        add(out, Tone.TEXT, "Commence par fabriquer des sacs Minecraft (bundles) et des pièces d’armure en cuir : +16 XP Maroquinier par fabrication validée.");
        add(out, Tone.TEXT, "Fabrique et améliore ensuite les sacs ValvaTra débloqués : +16 XP par fabrication validée. Les paliers vont du cuir à la Netherite.");
      }
      case "CONSTRUCTEUR" -> {
        add(out, Tone.TEXT, "Construis avec des blocs, bûches, dalles, escaliers, barrières, portes et coffres : +3,2 XP Constructeur en moyenne par emplacement validé. Les cultures ne donnent pas d’XP de construction.");
        add(out, Tone.TEXT, "Fabrique les matériaux de construction débloqués aux paliers : +3,2 XP en moyenne par fabrication validée.");
        add(out, Tone.MUTED, "Casser puis reposer au même emplacement ne permet pas de gagner à nouveau l’XP de construction.");
      }
    }
    add(out, Tone.HEADING, "Ta prochaine étape");
    if (job == null) add(out, Tone.MUTED, "Synchronisation des niveaux… Ton prochain déblocage apparaîtra dès réception de ta progression.");
    else {
      // The first line names the next milestone and how much XP is still missing. That amount is
      // `ProfessionMath.floor` of the milestone's level minus the current XP, clamped at zero so
      // it never shows a negative number.
      Milestone next = next(id, job.level());
      if (next == null) add(out, Tone.AVAILABLE, "Tous les paliers de craft de ce métier sont débloqués.");
      else add(out, Tone.TEXT, "Palier " + next.level() + " : " + next.title() + ". Encore "
          + number(Math.max(0L, ProfessionMath.floor(next.level()) - job.xp())) + " XP pour y accéder.");
      // A level above `MAX_LEVEL` gets the Founder message and a level equal to it gets the
      // mastery message. Only below it is the XP left before the next level shown, through
      // `ProfessionMath.remaining`.
      if (job.level() > ProfessionMath.MAX_LEVEL) add(out, Tone.AVAILABLE, "Niveau 100 : privilège Fondateur, tous les crafts sont débloqués.");
      else if (job.level() == ProfessionMath.MAX_LEVEL) add(out, Tone.AVAILABLE, "Niveau 50 : maîtrise complète.");
      else add(out, Tone.TEXT, number(ProfessionMath.remaining(job.xp())) + " XP avant le niveau " + (job.level() + 1) + ".");
    }
    add(out, Tone.HEADING, "Conditions de progression");
    add(out, Tone.TEXT, "Joue en survie, vivant, dans le monde principal du Royaume. Le créatif et le spectateur ne donnent pas d’XP métier.");
    add(out, Tone.MUTED, "Les valeurs indiquées s’appliquent aux actions validées par le serveur. Les limites et la protection contre les répétitions peuvent arrêter les gains.");
  }

  /**
   * Opens with a note about where recipes are crafted, then lists every milestone of the job with
   * its state and its crafts joined by " · ".
   */
  private static void unlocks(List<Paragraph> out, String id, ProfessionProgressState.Job job) {
    add(out, Tone.TEXT, "Les recettes se fabriquent à l’établi Minecraft habituel et se consultent dans ton livre de recettes.");
    for (Milestone milestone : milestones(id)) {
      // A milestone counts as unlocked when the player's level is at least its threshold. Example:
      // "FORGERON" at level 20 shows levels 10 and 20 as unlocked with `AVAILABLE`, and level 30
      // as locked with `LOCKED`. Without progress, every milestone uses `HEADING` and the sync
      // wording.
      String state = job == null ? "Niveau à synchroniser" : job.level() >= milestone.level() ? "Débloqué" : "À débloquer";
      Tone tone = job == null ? Tone.HEADING : job.level() >= milestone.level() ? Tone.AVAILABLE : Tone.LOCKED;
      add(out, tone, "Palier " + milestone.level() + " · " + milestone.title() + " · " + state);
      add(out, Tone.TEXT, String.join(" · ", milestone.crafts()));
    }
    add(out, Tone.HEADING, "Si le craft est verrouillé");
    add(out, Tone.TEXT, "L’objet indique « Disponible au palier … du métier … ». Le serveur vérifie ton niveau avant de consommer les ingrédients.");
    add(out, Tone.TEXT, "Seule la fabrication dépend du palier. Tu peux utiliser, équiper, échanger ou ranger dans un coffre les objets que tu possèdes déjà, même si tu ne peux pas encore les fabriquer.");
    // Only "BUCHERON" gets the extra section on how furniture is crafted.
    if (id.equals("BUCHERON")) {
      add(out, Tone.HEADING, "Fabrication des 27 meubles ValvaTra");
      add(out, Tone.TEXT, "Utilise un établi 3 × 3. Un meuble est fabriqué par clic ; Maj-clic ne fabrique pas une pile. L’établi se ferme après la fabrication et rend les ingrédients restants dans ton inventaire.");
      add(out, Tone.MUTED, "Les coffres et armoires décoratifs n’ajoutent pas de stockage.");
    }
  }

  /**
   * The rules tab ignores progress and uses the id only for the job name in one sentence, so it
   * reads the same for every level.
   */
  private static void rules(List<Paragraph> out, String id) {
    add(out, Tone.HEADING, "Privilège Fondateur");
    add(out, Tone.TEXT, "Le grade Fondateur dispose du niveau 100 dans les six métiers et de tous les crafts. La progression habituelle des joueurs reste du niveau 1 au niveau 50.");
    add(out, Tone.HEADING, "Six métiers, six progressions");
    add(out, Tone.TEXT, "Agriculture, Bûcheron, Mineur, Forgeron, Maroquinier et Constructeur progressent indépendamment. Tu peux pratiquer les six : aucun choix exclusif.");
    add(out, Tone.HEADING, "Progression accélérée");
    add(out, Tone.TEXT, "Les gains des métiers sont accélérés. Mineur suit un barème précis selon le minerai ; les autres métiers donnent des points entiers, avec les moyennes indiquées sur plusieurs actions.");
    add(out, Tone.HEADING, "Des niveaux de plus en plus exigeants");
    add(out, Tone.TEXT, "Chaque métier va du niveau 1 au niveau 50. Chaque nouveau niveau demande davantage d’XP que le précédent.");
    add(out, Tone.TEXT, "Exemples de coût du prochain niveau : niveau 1 → 2, 130 XP ; niveau 10 → 11, 850 XP ; niveau 30 → 31, 5 350 XP.");
    add(out, Tone.MUTED, "L’XP est conservée. Les paliers ouvrent des crafts ; ils ne remettent pas la progression à zéro.");
    add(out, Tone.HEADING, "XP personnage et XP métier");
    add(out, Tone.TEXT, "Les combats donnent de l’XP personnage. Un métier donne +10 XP personnage uniquement quand tu gagnes un niveau dans ce métier. Les actions donnent de l’XP métier ; elles ne donnent pas directement d’XP personnage.");
    add(out, Tone.TEXT, "L’XP " + ProfessionRecipeRules.jobName(id) + " fait monter seulement ce métier. Le maximum de gain est de 384 XP par minute et par métier.");
    add(out, Tone.TEXT, "La petite barre temporaire au-dessus de tes objets précise « XP personnage » ou le nom du métier. Elle avance puis disparaît. Les niveaux Minecraft et l’XP d’enchantement restent séparés.");
    add(out, Tone.HEADING, "Une progression liée au jeu réel");
    add(out, Tone.TEXT, "Récolte, mine, construis et fabrique en survie dans le Royaume. Le serveur refuse les boucles de pose/casse et les répétitions trop rapprochées.");
    add(out, Tone.TEXT, "Un craft en lot ne multiplie pas les gains : l’XP dépend de l’action validée, pas du nombre d’objets produits. La fabrication est limitée à une action par seconde pour un même métier.");
    add(out, Tone.MUTED, "L’activité de métier ne verse pas automatiquement de pièces. Pour gagner de l’argent, vends tes produits ou utilise les services économiques du Royaume.");
  }

  /**
   * `Locale.FRANCE` grouping may insert a narrow or a regular no-break space, and both are
   * replaced by a plain space. Example: 5350 becomes "5 350".
   */
  public static String number(long value) {
    return String.format(Locale.FRANCE, "%,d", value).replace('\u202F', ' ').replace('\u00A0', ' ');
  }
}
