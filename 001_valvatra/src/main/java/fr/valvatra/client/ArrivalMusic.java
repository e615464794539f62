/*
 * Starts the arrival track once for each new server connection, stopping any music already
 * playing. The weak reference allows an identity check against the last listener without keeping
 * that listener alive.
 */
package fr.valvatra.client;

import java.lang.ref.WeakReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;

/** Plays the arrival music once per server connection. */
final class ArrivalMusic {
	private static WeakReference<ClientPacketListener> previous = new WeakReference<>(null);
	private static final Music TRACK = new Music(Holder.direct(SoundEvent.createVariableRangeEvent(
			Identifier.parse("valvatra:music.arrival"))), 12_000, 24_000, false);

	static void playOnce(Minecraft client) {
		ClientPacketListener connection = client.getConnection();
		// Does nothing until a connection, a loaded level and server data all exist, so it can be
		// called repeatedly.
		if (connection == null || client.level == null || client.getCurrentServer() == null
				|| previous.get() == connection) return;
		previous = new WeakReference<>(connection);
		client.getMusicManager().stopPlaying();
		client.getMusicManager().startPlaying(TRACK);
	}
	private ArrivalMusic() {}
}
