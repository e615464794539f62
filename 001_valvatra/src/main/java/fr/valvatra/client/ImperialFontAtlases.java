package fr.valvatra.client;

import com.mojang.renderpearl.api.textures.GpuTexture;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;

/** Retient (faiblement) les textures d'atlas des polices impériales `valvatra:serif` et
 *  `valvatra:serif_title`, identifiées par nom de police, pour les rendre avec un filtrage lissé. */
public final class ImperialFontAtlases {
    /**
     * Weak keys let texture atlases be collected once the font drops them; the set is synchronized
     * because it may be touched from several threads.
     */
    private static final Set<GpuTexture> SMOOTH =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static void register(Identifier font, GpuTexture texture) {
        // Only these two fonts are marked for smooth filtering; every other atlas keeps the
        // default filter.
        if (font.getNamespace().equals("valvatra")
                && (font.getPath().equals("serif") || font.getPath().equals("serif_title"))) {
            SMOOTH.add(texture);
        }
    }

    public static boolean smooth(GpuTexture texture) {
        return SMOOTH.contains(texture);
    }

    private ImperialFontAtlases() { }
}
