package fr.valvatra.launcher;

/** Opens the server vote page from the launcher home, as DiscordAccess opens the invitation. */
final class VoteAccess {
  static final String PAGE = "https://server-vote.example/valvatra";

  static void install(Launcher.Surface surface) {
    // Opens through DiscordAccess.open, the same way as the invitation.
    Launcher.Action button = surface.button("Voter", true, 0, 538, 200, 46,
        () -> DiscordAccess.open(surface.app, "Voter pour ValvaTra", PAGE));
    button.setToolTipText("Voter pour le serveur ValvaTra");
    button.getAccessibleContext().setAccessibleDescription("Ouvre la page de vote ValvaTra dans votre navigateur");
  }
}
