// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/** The player of this client, with its connection. */
public class LocalPlayer extends Player {
  private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(new ClientAsset.ResourceTexture(
      Identifier.withDefaultNamespace("entity/player/wide/steve"),
      Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), null, null, PlayerModelType.WIDE, true);
  public final ClientPacketListener connection;

  public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
    super(level, profile);
    this.connection = connection;
  }

  /**
   * Always this default skin, unlike the engine, which gives the player's own.
   */
  public PlayerSkin getSkin() { return DEFAULT_SKIN; }

  /** Creative players build without using up items. */
  public boolean isCreative() { return getAbilities().instabuild; }

  /** Back to the inventory menu, with no screen open. */
  public void closeContainer() {
    containerMenu = inventoryMenu;
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft != null) minecraft.gui.setScreen(null);
  }
}
