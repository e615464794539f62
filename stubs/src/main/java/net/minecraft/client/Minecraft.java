// Stand-in for the game engine's API: only the members this project uses.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GlyphSource;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.font.glyphs.EffectGlyph;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

public final class Minecraft {
  private static Minecraft instance;
  public final File gameDirectory;
  public final Options options = new Options();
  public final Font font = new Font(new Font.Provider() {
    @Override
    public GlyphSource glyphs(FontDescription description) {
      return null;
    }

    @Override
    public EffectGlyph effect() {
      return null;
    }
  });
  public final Gui gui = new Gui(this);
  public LocalPlayer player;
  public ClientLevel level;
  public MultiPlayerGameMode gameMode;
  private final User user;
  private final TextureManager textureManager = new TextureManager();
  private final SoundManager soundManager = new SoundManager();
  private final MusicManager musicManager = new MusicManager();
  private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
  private ServerData currentServer;
  private boolean windowActive = true;

  // The host builds the one client; getInstance hands it out from then on.
  public Minecraft(File gameDirectory, User user) {
    this.gameDirectory = gameDirectory;
    this.user = user;
    instance = this;
  }

  public static Minecraft getInstance() {
    return instance;
  }

  public ClientPacketListener getConnection() {
    return player == null ? null : player.connection;
  }

  public User getUser() {
    return user;
  }

  public TextureManager getTextureManager() {
    return textureManager;
  }

  public SoundManager getSoundManager() {
    return soundManager;
  }

  public MusicManager getMusicManager() {
    return musicManager;
  }

  public ServerData getCurrentServer() {
    return currentServer;
  }

  public void setCurrentServer(ServerData server) {
    currentServer = server;
  }

  public boolean isWindowActive() {
    return windowActive;
  }

  public void setWindowActive(boolean value) {
    windowActive = value;
  }

  // Tasks wait for the host's next runTasks, as on the game's render thread.
  public void execute(Runnable task) {
    // Every task is queued until runTasks, even when execute is called from the host's own thread,
    // whereas the game runs a task at once when execute is called on its render thread.
    tasks.add(task);
  }

  public void runTasks() {
    for (Runnable task; (task = tasks.poll()) != null; ) task.run();
  }

  public void disconnectFromWorld(Component reason) {
    player = null;
    level = null;
    gameMode = null;
    gui.setScreen(null);
  }
}
