// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

/** The connection to the server: keeps the commands sent and the server's command tree. */
public class ClientPacketListener {
  private final CommandDispatcher<ClientSuggestionProvider> commands = new CommandDispatcher<>();
  private final List<String> sent = new ArrayList<>();
  private final List<PlayerInfo> players = new ArrayList<>();

  public CommandDispatcher<ClientSuggestionProvider> getCommands() { return commands; }

  /** Adds the literal nodes of a path such as "valvatra grade definir" to the command tree. */
  public void addCommand(String path) {
    CommandNode<ClientSuggestionProvider> node = commands.getRoot();
    for (String name : path.trim().split("\\s+")) {
      if (node.getChild(name) == null) node.addChild(new LiteralCommandNode<>(name));
      node = node.getChild(name);
    }
  }

  /** Sends a command, written without its leading slash. */
  public void sendCommand(String command) { sent.add(command); }

  /** The commands sent so far, oldest first. */
  public List<String> sentCommands() { return sent; }

  /** The tab list; the host fills it. */
  public Collection<PlayerInfo> getListedOnlinePlayers() { return players; }
}
