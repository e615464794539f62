/*
 * Renders vexes as usual, except those whose custom name is exactly
 * "valvatra:night_ghost_carrier", which are never drawn.
 */
package fr.valvatra.client;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VexRenderer;
import net.minecraft.world.entity.monster.Vex;

public final class GhostCarrierRenderer extends VexRenderer {
    public GhostCarrierRenderer(EntityRendererProvider.Context context) { super(context); }
    /**
     * hasCustomName is checked first so that getCustomName is only read when a name exists.
     */
    public static boolean isGhostCarrier(Vex entity) { return entity.hasCustomName() && "valvatra:night_ghost_carrier".equals(entity.getCustomName().getString()); }
    @Override
    public boolean shouldRender(Vex entity, Frustum frustum, double x, double y, double z, float partialTick) {
        // A carrier short-circuits, so the frustum check is skipped for it.
        return !isGhostCarrier(entity) && super.shouldRender(entity, frustum, x, y, z, partialTick);
    }
}
