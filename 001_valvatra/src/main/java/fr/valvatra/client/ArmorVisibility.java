/*
 * Hides player armour on the client according to JSON snapshots sent by the server. tick sends the
 * valvatra armure-sync command once per connection when that command exists. It wipes stored state
 * whenever the live connection is not the one the last accepted snapshot came from. receive
 * validates and stores a snapshot. hidden combines it with the current connection, dimension and a
 * one-second freshness limit through decision, and filter blanks the armour slots in the render
 * state of each hidden player.
 */
package fr.valvatra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Applies the server's armour-visibility choices to player rendering. */
public final class ArmorVisibility {
	/**
	 * One second in nanoseconds; a stored snapshot older than this stops hiding armour until a
	 * newer one arrives.
	 */
	public static final long MAX_AGE_NANOS = 1_000_000_000L;
	/**
	 * Listener the last accepted snapshot came from; requested is the listener the sync command
	 * has already been sent on.
	 */
	private static Object connection;
	private static Object requested;

	public record Entry(UUID uuid, int entity, boolean hidden, boolean forcedVisible) {}

	private static String world = "";
	private static long received, revision;
	private static Map<UUID, Entry> entries = Map.of();

	private ArmorVisibility() {}

	public static void tick(){
		var minecraft = net.minecraft.client.Minecraft.getInstance();
		var current = minecraft.getConnection();
		// Because only receive records the connection, this wipe repeats on each tick until a
		// snapshot from the new connection is accepted.
		if(current != connection){
			entries = Map.of();
			received = 0L;
			world = "";
			revision = 0L;
		}
		if(current == null){
			requested = null;
			connection = null;
			return;
		}
		if(current == requested || minecraft.player == null || minecraft.level == null
				|| !InventoryAccessButton.available()) return;
		var root = current.getCommands().getRoot().getChild("valvatra");
		if(root.getChild("armure-sync") == null) return;
		requested = current;
		minecraft.player.connection.sendCommand("valvatra armure-sync");
	}

	public static boolean receive(Object source, String json){
		// Malformed JSON or a non-object root throws from here, outside the try below; a
		// well-formed message of another mode returns false.
		JsonObject object = JsonParser.parseString(json).getAsJsonObject();
		if(!object.has("mode") || !object.get("mode").getAsString().equals("armor-appearance"))
			return false;
		try{
			// Version must be 1, at most 512 players and no UUID twice; a missing field, wrong
			// type or bad UUID also lands in the catch.
			if(object.get("version").getAsInt() != 1) throw new IllegalArgumentException();
			long next = object.get("revision").getAsLong();
			String dimension = object.get("world").getAsString();
			HashMap<UUID, Entry> parsed = new HashMap<>();
			JsonArray array = object.getAsJsonArray("players");
			if(array.size() > 512) throw new IllegalArgumentException();
			for(JsonElement element : array){
				JsonObject row = element.getAsJsonObject();
				UUID uuid = UUID.fromString(row.get("uuid").getAsString());
				if(parsed.put(uuid, new Entry(uuid, row.get("entity").getAsInt(),
						row.get("hidden").getAsBoolean(), row.get("forcedVisible").getAsBoolean())) != null)
					throw new IllegalArgumentException();
			}
			// An older or equal revision from the same source is ignored but still reported as
			// handled.
			if(source == connection && next <= revision) return true;
			connection = source;
			revision = next;
			world = dimension;
			entries = Map.copyOf(parsed);
			received = System.nanoTime();
		}catch(RuntimeException invalid){
			// A rejected snapshot clears entries and zeroes received, so nothing is hidden;
			// connection and revision keep their previous values.
			entries = Map.of();
			received = 0L;
		}
		return true;
	}

	public static boolean decision(Entry entry, int entity, long age, boolean sameConnection,
			boolean sameWorld){
		// Example: an entry received 1.5 s ago gives an age of 1,500,000,000, not below
		// MAX_AGE_NANOS, so the armour shows again; an entity id that differs from the entry's
		// also shows it.
		return entry != null && entry.entity() == entity && entry.hidden()
				&& !entry.forcedVisible() && sameConnection && sameWorld
				&& age >= 0L && age < MAX_AGE_NANOS;
	}

	public static boolean hidden(Player player){
		var minecraft = net.minecraft.client.Minecraft.getInstance();
		return decision(entries.get(player.getUUID()), player.getId(), System.nanoTime() - received,
				minecraft.player != null && minecraft.level != null
						&& minecraft.player.connection == connection,
				minecraft.level != null && minecraft.level == player.level()
						&& minecraft.level.dimension().identifier().toString().equals(world));
	}

	public static void filter(Avatar avatar, AvatarRenderState state){
		if(!(avatar instanceof Player player) || !hidden(player)) return;
		state.headEquipment = withoutArmor(state.headEquipment, EquipmentSlot.HEAD);
		state.chestEquipment = withoutArmor(state.chestEquipment, EquipmentSlot.CHEST);
		state.legsEquipment = withoutArmor(state.legsEquipment, EquipmentSlot.LEGS);
		state.feetEquipment = withoutArmor(state.feetEquipment, EquipmentSlot.FEET);
	}

	public static ItemStack withoutArmor(ItemStack stack, EquipmentSlot slot){
		// Null stacks, gliders and items the armour layer would not draw are returned unchanged;
		// other armour becomes EMPTY.
		return stack == null || stack.has(DataComponents.GLIDER)
				|| !HumanoidArmorLayer.shouldRender(stack, slot)
				? stack : ItemStack.EMPTY;
	}
}
