// Stand-in for the game engine's API, reduced to what the mod uses.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.PlayerSkin;

/** A player profile, with the skin patch the project adds. */
public abstract class ResolvableProfile {
  private final GameProfile profile;
  private final PlayerSkin.Patch skinPatch;

  ResolvableProfile(GameProfile profile, PlayerSkin.Patch skinPatch) {
    this.profile = profile;
    this.skinPatch = skinPatch;
  }

  public static ResolvableProfile createResolved(GameProfile profile) { return new ResolvableProfile(profile, null) {}; }

  public static ResolvableProfile valvatraWithSkin(GameProfile profile, PlayerSkin.Patch skin) { return new ResolvableProfile(profile, skin) {}; }

  public GameProfile profile() { return profile; }

  public PlayerSkin.Patch skinPatch() { return skinPatch; }
}
