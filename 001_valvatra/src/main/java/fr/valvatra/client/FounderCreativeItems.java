/*
 * Builds tagged item stacks (furniture templates from a bundled catalog, dwag mob eggs from a
 * bundled mob list, a ghost egg, a hall lectern and a bank lodestone) and appends them to a
 * caller's list. Both JSON arrays are read once when the class initializes, and a missing or
 * malformed resource makes that initialization fail. The two append methods add nothing unless a
 * local player exists and the server's command tree has the "valvatra grade definir" branch.
 * append filters by an accent-stripped, lowercased query, while appendGhost adds the ghost egg and
 * every dwag egg unfiltered.
 */
package fr.valvatra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

public final class FounderCreativeItems {
    /**
     * Read once at class initialization, before dwag. Each entry must be an object with string
     * "id" and "name", as append reads them.
     */
    private static final JsonArray furniture = load();

    private static JsonArray load() {
        // If the resource is absent, the stream is null and readAllBytes throws a
        // NullPointerException, which the catch below turns into an initialization error.
        try (var in = FounderCreativeItems.class.getResourceAsStream("/assets/valvatra/furniture/catalog.json")) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Furniture is a non-stackable paper item whose model comes from the id, for example
     * "oak_table" becomes model "valvatra:furniture/oak_table". The same id is stored under the
     * "valvatra_furniture_template" custom-data key.
     */
    static ItemStack furniture(String id, String name) {
        var item = new ItemStack(Items.PAPER);
        item.set(DataComponents.MAX_STACK_SIZE, 1);
        item.set(DataComponents.ITEM_MODEL, Identifier.parse("valvatra:furniture/" + id));
        item.set(DataComponents.ITEM_NAME, Component.literal(name));
        var tag = new CompoundTag();
        tag.putString("valvatra_furniture_template", id);
        item.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return item;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and \p{M} removes the
     * marks, so "Hôtel" becomes "hotel". "œ" has no decomposition and stays as it is, which is why
     * the keyword strings carry both "oeuf" and "œuf".
     */
    private static String normalized(String value) {
        return Normalizer.normalize(value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static ItemStack hall() {
        var stack = new ItemStack(Items.LECTERN);
        var tag = new CompoundTag();
        tag.putBoolean("valvatra_hall", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Hôtel des ventes"));
        return stack;
    }

    public static ItemStack bank() {
        var stack = new ItemStack(Items.LODESTONE);
        var tag = new CompoundTag();
        tag.putBoolean("valvatra_bank", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Guichet bancaire"));
        return stack;
    }

    public static ItemStack ghostEgg() {
        var item = new ItemStack(Items.PAPER);
        item.set(DataComponents.ITEM_MODEL, Identifier.parse("minecraft:vex_spawn_egg"));
        item.set(DataComponents.CUSTOM_NAME, Component.literal("Œuf de fantôme nocturne"));
        var tag = new CompoundTag();
        tag.putBoolean("valvatra_ghost_egg", true);
        item.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return item;
    }

    /**
     * Initialized after furniture, in textual order. Each entry needs string "id", "name" and
     * "egg".
     */
    private static final JsonArray dwag = loadDwag();

    private static JsonArray loadDwag() {
        try (var in = FounderCreativeItems.class.getResourceAsStream("/assets/valvatra/dwag/mobs.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The egg name selects a vanilla spawn-egg model, for example "zombie" gives
     * "minecraft:zombie_spawn_egg". The id is stored under "valvatra_dwag_egg".
     */
    public static ItemStack dwagEgg(String id, String name, String egg) {
        var item = new ItemStack(Items.PAPER);
        item.set(DataComponents.ITEM_MODEL, Identifier.parse("minecraft:" + egg + "_spawn_egg"));
        item.set(DataComponents.CUSTOM_NAME, Component.literal("Œuf · " + name + " (Dwag)"));
        var tag = new CompoundTag();
        tag.putString("valvatra_dwag_egg", id);
        item.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return item;
    }

    /**
     * q must already be normalized by the caller. An empty q matches every entry, and since the
     * haystack always contains "oeuf", that query also matches every entry.
     */
    private static void appendDwag(List<ItemStack> items, String q) {
        for (var value : dwag) {
            var d = value.getAsJsonObject();
            var hay = normalized("oeuf œuf donjon dwag valvatra " + d.get("name").getAsString() + " " + d.get("id").getAsString());
            if (!q.isEmpty() && !hay.contains(q)) continue;
            items.add(dwagEgg(d.get("id").getAsString(), d.get("name").getAsString(), d.get("egg").getAsString()));
        }
    }

    /**
     * Adds the ghost egg and every dwag egg with no filtering, but only when the player is
     * connected and the server offers the "valvatra grade definir" command.
     */
    public static void appendGhost(List<ItemStack> items) {
        var p = Minecraft.getInstance().player;
        if (p == null) return;
        // The command tree the server sent is the only gate here: without the "valvatra grade
        // definir" branch, nothing is added.
        var root = p.connection.getCommands().getRoot().getChild("valvatra");
        if (root == null || root.getChild("grade") == null || root.getChild("grade").getChild("definir") == null) return;
        items.add(ghostEgg());
        appendDwag(items, "");
    }

    /**
     * Items are added in a fixed order: dwag eggs, ghost egg, hall, bank, then furniture.
     */
    public static void append(List<ItemStack> items, String query) {
        var p = Minecraft.getInstance().player;
        if (p == null) return;
        var root = p.connection.getCommands().getRoot().getChild("valvatra");
        if (root == null || root.getChild("grade") == null || root.getChild("grade").getChild("definir") == null) return;
        var q = Normalizer.normalize(query.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // A query starting with "#" adds nothing at all.
        if (q.startsWith("#")) return;
        appendDwag(items, q);
        // This test is reversed from appendDwag: the query must be a substring of the fixed
        // keyword string. "fant" adds the ghost egg, but "ghost egg" does not. "guichet" matches
        // both the hall and the bank.
        if (q.isEmpty() || "oeuf œuf fantome nocturne ghost valvatra".contains(q)) items.add(ghostEgg());
        if (q.isEmpty() || "hotel des ventes marche guichet valvatra fondateur".contains(q)) items.add(hall());
        if (q.isEmpty() || "banque bancaire guichet valvatra fondateur".contains(q)) items.add(bank());
        for (var value : furniture) {
            var d = value.getAsJsonObject();
            // Underscores become spaces after normalization, so the id "oak_table" also matches
            // the query "oak table".
            var hay = normalized(d.get("name").getAsString() + " decoration meuble mobilier " + d.get("id").getAsString()).replace('_', ' ');
            if (!q.isEmpty() && !hay.contains(q)) continue;
            items.add(furniture(d.get("id").getAsString(), d.get("name").getAsString()));
        }
    }
}
