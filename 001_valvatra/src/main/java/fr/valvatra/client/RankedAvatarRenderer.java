/*
 * Builds a nameplate for avatar entities by turning metadata, carried as the insertion text of the
 * team prefix, into a badge glyph from a custom font followed by the name. decorate finds that
 * metadata and falls back to the unchanged name whenever label returns null.
 */
package fr.valvatra.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;

/** Prefixes avatar names with a level badge read from the team prefix metadata. */
public final class RankedAvatarRenderer {
    private RankedAvatarRenderer() {}
    public static Component label(Component name, String metadata) {
        // The expected metadata is "valvatra:level:<level>:<colour>[:founder]". Any other prefix
        // means no badge.
        if (metadata == null || !metadata.startsWith("valvatra:level:")) return null;
        try {
            // fields[2] is the level and fields[3] the colour, where "red" selects the second
            // badge set; a missing field or a non-numeric level throws and lands in the catch,
            // which returns null.
            String[] fields = metadata.split(":");
            int level = Integer.parseInt(fields[2]);
            boolean pvp = fields[3].equals("red");
            if (level < 1) return null;
            boolean founder = fields.length > 4 && fields[4].equals("founder");
            // Founders use badge 2000 or 2001, others the level capped at 999 plus 1000 when red;
            // level 42 in red gives 1042, drawn as code point 0xE100 + 1042.
            int badge = founder ? 2000 + (pvp ? 1 : 0)
                    : Math.min(level, 999) + (pvp ? 1000 : 0);
            MutableComponent glyph = Component.literal(Character.toString((char) (0xE100 + badge)))
                    .withStyle(s -> s.withFont(new FontDescription.Resource(
                            Identifier.parse("valvatra:level_badges"))).withColor(0xFFFFFF));
            // Levels above 999 share the capped badge, so the exact number is written after it, as
            // " 1234 ·"; the name is recoloured and the whole label uses the nameplate font.
            return Component.empty()
                    .withStyle(s -> s.withFont(new FontDescription.Resource(
                            Identifier.parse("valvatra:nameplate"))))
                    .append(glyph)
                    .append(founder || level <= 999 ? Component.empty()
                            : Component.literal(" " + level + " \u00b7"))
                    .append(Component.literal(" "))
                    .append(name.copy().withStyle(s -> s.withColor(0xFFF2D6)));
        } catch (RuntimeException invalid) {
            return null;
        }
    }

    public static Component decorate(Component original, Entity entity) {
        // Entities that are not avatars, and avatars with no team or no badge metadata, keep the
        // name they were given.
        if (!(entity instanceof Avatar)) return original;
        PlayerTeam team = entity.getTeam();
        Component custom = label(entity.getName(), team == null
                ? null : team.getPlayerPrefix().getStyle().getInsertion());
        return custom == null ? original : custom;
    }

}
