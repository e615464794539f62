// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer;

/** Source of the client's command tree. */
public class ClientSuggestionProvider {}
