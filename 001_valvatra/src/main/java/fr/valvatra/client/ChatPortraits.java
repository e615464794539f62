/*
 * Builds a chat line made of the author's portrait, a space, then the message. The portrait is a
 * PlayerSprite of the author's resolved profile. When AccountSkins holds a skin for the author's
 * id whose body is a resource texture, the profile is rebuilt with that texture and model, so the
 * portrait uses that skin.
 */
package fr.valvatra.client;

import com.mojang.authlib.GameProfile;

import java.util.Optional;

import net.minecraft.core.ClientAsset;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.objects.PlayerSprite;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.component.ResolvableProfile;

/** Prefixes chat messages with the author's portrait. */
public final class ChatPortraits {
  private ChatPortraits() {}

  public static Component decorate(Component message, GameProfile author) {
    // A missing message or author returns the message untouched, with no portrait.
    if (message == null || author == null) return message;
    ResolvableProfile profile = ResolvableProfile.createResolved(author);
    var skin = AccountSkins.get(author.id());
    if (skin != null && skin.body() instanceof ClientAsset.ResourceTexture texture) {
      var patch = new PlayerSkin.Patch(Optional.of(texture), Optional.empty(), Optional.empty(),
          Optional.of(skin.model()));
      profile = ResolvableProfile.valvatraWithSkin(author, patch);
    }
    // The sprite is styled white and without shadow, and only the sprite carries that style.
    return Component.empty()
        .append(Component.object(new PlayerSprite(profile, true), Component.empty())
            .withStyle(Style.EMPTY.withColor(0xFFFFFF).withoutShadow()))
        .append(" ").append(message);
  }
}
