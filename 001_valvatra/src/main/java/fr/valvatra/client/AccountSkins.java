/*
 * Keeps one 64×64 skin texture per player UUID for the current client connection, registering each
 * decoded PNG under valvatra:account_skin/<uuid>. get and receive both call context first. context
 * releases every stored texture when the live connection object differs from the one last seen, so
 * skins do not carry over to another session. receive replaces or removes a player's skin and caps
 * the map at 1024 entries. clear releases everything and forgets the connection.
 */
package fr.valvatra.client;

import com.mojang.blaze3d.platform.NativeImage;

import fr.valvatra.protocol.SkinPayload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/** Registers account skins received from the server and assigns them per player UUID. */
public final class AccountSkins {
	private static final Map<UUID, PlayerSkin> skins = new HashMap<>();
	private static Object connection;

	private static void context() {
		ClientPacketListener current = Minecraft.getInstance().getConnection();
		// Identity comparison of listener objects; a null connection after disconnecting also
		// triggers the wipe.
		if (current != connection) {
			clear();
			connection = current;
		}
	}

	public static PlayerSkin get(UUID uuid) {
		context();
		return skins.get(uuid);
	}

	public static void receive(SkinPayload payload) {
		context();
		UUID uuid = payload.player();
		Identifier texture = Identifier.fromNamespaceAndPath("valvatra", "account_skin/" + uuid);
		// The previous texture is released before the new payload is checked, so an empty,
		// malformed or wrongly sized PNG leaves the player with no stored skin.
		PlayerSkin previous = skins.remove(uuid);
		if (previous != null)
			Minecraft.getInstance().getTextureManager().release(texture);
		if (payload.png().length == 0)
			return;

		try {
			// Only 64x64 images: the PNG width and height sit at bytes 16 and 20.
			byte[] png = payload.png();
			// Reads the big-endian width and height from the IHDR chunk of a standard PNG, so
			// anything other than 64×64 is rejected before decoding.
			if (png.length < 24
					|| ByteBuffer.wrap(png, 16, 8).getInt() != 64
					|| ByteBuffer.wrap(png, 20, 4).getInt() != 64)
				return;
			NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
			if (image.getWidth() != 64 || image.getHeight() != 64) {
				image.close();
				return;
			}
			// When full, evicts the UUID the HashMap iterates first and releases its texture.
			if (skins.size() >= 1024) {
				UUID oldest = skins.keySet().iterator().next();
				Minecraft.getInstance().getTextureManager().release(skins.remove(oldest).body().texturePath());
			}
			DynamicTexture dynamic = new DynamicTexture(() -> "ValvaTra player skin", image);
			Minecraft.getInstance().getTextureManager().register(texture, dynamic);
			skins.put(uuid, new PlayerSkin(
					new ClientAsset.ResourceTexture(texture, texture), null, null,
					payload.slim() ? PlayerModelType.SLIM : PlayerModelType.WIDE, false));
		} catch (IOException | IllegalArgumentException ignored) {
		}
	}

	public static void clear() {
		for (PlayerSkin skin : skins.values())
			Minecraft.getInstance().getTextureManager().release(skin.body().texturePath());
		skins.clear();
		connection = null;
	}
}
