/*
 * Renders guard entities with the player model plus an armor layer. extractRenderState fills an
 * AppearanceState, which createRenderState supplies, and getTextureLocation reads it back. Guards
 * with certain exact display names get a dwag texture. All others get one of nine default player
 * skins, picked from the UUID hash.
 */
package fr.valvatra.client;

import fr.valvatra.protocol.GuardEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

public final class GuardRenderer extends HumanoidMobRenderer<GuardEntity, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {
    private static final String[] SKINS = {"steve", "alex", "ari", "efe", "kai", "makena", "noor", "sunny", "zuri"};

    /**
     * skin is an index into SKINS. dwag is a texture path, or null when the display name is not
     * mapped.
     */
    public static final class AppearanceState extends HumanoidRenderState { int skin; Identifier dwag; }

    @Override
    public void extractRenderState(GuardEntity entity, HumanoidRenderState state, float partial) {
        // After the parent fills the shared state, the skin index comes from floorMod, which stays
        // within 0..8 even for negative hashes. A hash of -1 gives 8 ("zuri"). The same UUID
        // always gets the same skin.
        super.extractRenderState(entity, state, partial);
        ((AppearanceState) state).skin = Math.floorMod(entity.getUUID().hashCode(), SKINS.length);
        // The match uses the exact display name, so a guard with any other name falls back to a
        // player skin.
        var id = switch (entity.getName().getString()) {
            case "Homme-lézard" -> "lizardman";
            case "Lézard sauvage" -> "lizardman_savage";
            case "Chaman lézard" -> "lizardman_shaman";
            case "Guerrier bandit" -> "bandit_warrior";
            case "Chasseur bandit" -> "bandit_hunter";
            case "Voleur bandit" -> "banditthief";
            // Two different names share the acolyte texture.
            case "Revenant de Dwag", "Acolyte nécromancien" -> "necromancer_acolyte";
            default -> null;
        };
        ((AppearanceState) state).dwag = id == null ? null : Identifier.parse("valvatra:textures/entity/dwag/" + id + ".png");
    }

    public GuardRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        addLayer(new HumanoidArmorLayer<>(this,
                ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR, context.getModelSet(), HumanoidModel::new),
                context.getEquipmentRenderer()));
    }

    /**
     * Must return AppearanceState, because extractRenderState and getTextureLocation cast to it.
     */
    @Override
    public HumanoidRenderState createRenderState() { return new AppearanceState(); }

    @Override
    public Identifier getTextureLocation(HumanoidRenderState state) {
        // A dwag texture takes priority over the skin.
        if (((AppearanceState) state).dwag != null) return ((AppearanceState) state).dwag;
        // For example, skin 1 resolves to "minecraft:textures/entity/player/wide/alex.png".
        return Identifier.withDefaultNamespace("textures/entity/player/wide/" + SKINS[((AppearanceState) state).skin] + ".png");
    }
}
