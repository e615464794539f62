/*
 * Renders a steam-car entity as a horse-drawn carriage built entirely from scaled block models.
 * extractRenderState copies the model variant, yaw, running flag and an interpolated wheel angle
 * from the entity into State, and submit reads only that State. submit turns the pose by yaw, then
 * carriage draws the body, seats, optional cabin and wheels, and horse draws one or two horses.
 * Every piece goes through box, which caches one block render state per block. Model values 0 to 3
 * choose sizes, colours, seat count and horse count.
 */
package fr.valvatra.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.valvatra.protocol.SteamCarEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class SteamCarRenderer extends EntityRenderer<SteamCarEntity, SteamCarRenderer.State> {
    /**
     * Per-frame snapshot filled by extractRenderState, so drawing never touches the entity itself.
     */
    public static final class State extends EntityRenderState {
        float yaw;
        float wheel;
        boolean running;
        /**
         * Variant index: 0 to 3 are drawn, and 4 or more draws nothing beyond the base renderer.
         */
        int model;
    }

    /**
     * Filled lazily by box and reused for every frame and every car, always resolved from the
     * block's default state.
     */
    private final Map<Block, BlockModelRenderState> materials = new HashMap<>();
    private final BlockModelResolver resolver;
    public SteamCarRenderer(EntityRendererProvider.Context context) {
        super(context);
        resolver = context.getBlockModelResolver();
        shadowRadius = 1.1F;
    }
    @Override public State createRenderState() { return new State(); }
    @Override public void extractRenderState(SteamCarEntity entity, State state, float partial) {
        super.extractRenderState(entity, state, partial);
        state.model = entity.model();
        state.yaw = entity.getYRot(partial);
        state.running = entity.running();
        // While running, the angle moves on up to 13 degrees between ticks, for example wheelAngle
        // 90 at partial 0.5 gives 96.5. When stopped, partial is ignored, so the wheels hold
        // still.
        state.wheel = entity.wheelAngle + (state.running ? partial * 13 : 0);
    }
    /**
     * Draws the block as a box of size w by h by d centred on (x, y, z) in the current pose. The
     * translate moves by half of each size before scaling, so with w 1.65 at x 0 the box spans
     * -0.825 to 0.825.
     */
    void box(PoseStack poseStack, SubmitNodeCollector out, State state, Block block, double x, double y, double z, float w, float h, float d) {
        var model = materials.computeIfAbsent(block, key -> {
            var renderState = new BlockModelRenderState();
            resolver.update(renderState, key.defaultBlockState(), BlockDisplayContext.create());
            return renderState;
        });
        // The push and pop stop the scale leaking into the next box.
        poseStack.pushPose();
        poseStack.translate(x - w / 2, y - h / 2, z - d / 2);
        poseStack.scale(w, h, d);
        model.submit(poseStack, out, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
    @Override public void submit(State state, PoseStack poseStack, SubmitNodeCollector out, CameraRenderState camera) {
        super.submit(state, poseStack, out, camera);
        // Model 4 or more returns here, after the base renderer has run.
        if (state.model >= 4) return;
        poseStack.pushPose();
        // oriente le modèle selon le lacet de l'entité
        poseStack.rotate(Axis.YP.rotationDegrees(-state.yaw));
        carriage(poseStack, out, state);
        // Models 2 and 3 get two horses side by side at plus and minus 0.52, and the others get
        // one on the centre line.
        if (state.model >= 2) {
            horse(poseStack, out, state, -0.52);
            horse(poseStack, out, state, 0.52);
        } else horse(poseStack, out, state, 0);
        poseStack.popPose();
    }
    void carriage(PoseStack poseStack, SubmitNodeCollector out, State state) {
        var enclosed = state.model >= 2;
        // The front edge is fixed at 0.55 and only the rear moves, so model 0 gives rear -2.5,
        // centre -0.975 and length 3.05.
        var rear = state.model == 2 ? -3.35 : state.model == 0 ? -2.5 : -3;
        var centre = (rear + 0.55) / 2;
        var length = (float)(0.55 - rear);
        var paint = state.model == 3 ? Blocks.CONCRETE.blue() : state.model == 0 ? Blocks.OAK_PLANKS : Blocks.DYED_TERRACOTTA.red();
        var trim = state.model == 0 ? Blocks.IRON_BLOCK : Blocks.GOLD_BLOCK;

        // châssis et aile
        box(poseStack, out, state, Blocks.DARK_OAK_PLANKS, 0, 0.65, centre, 1.65F, 0.23F, length);
        box(poseStack, out, state, Blocks.DARK_OAK_PLANKS, 0, 0.42, centre, 0.80F, 0.16F, length);
        for (var x : new double[]{-0.86, 0.86}) {
            box(poseStack, out, state, paint, x, 1.02, centre, 0.13F, 0.62F, length);
            box(poseStack, out, state, trim, x, 1.34, centre, 0.15F, 0.065F, length);
            box(poseStack, out, state, Blocks.DARK_OAK_PLANKS, x, 0.49, -0.80, 0.32F, 0.09F, 1.1F);
        }
        // arrière, planche et banc
        box(poseStack, out, state, paint, 0, 1.02, rear, 1.7F, 0.62F, 0.13F);
        box(poseStack, out, state, Blocks.WOOL.red(), 0, 0.94, 0.25, 1.2F, 0.18F, 0.52F);
        box(poseStack, out, state, paint, 0, 1.22, -0.04, 1.25F, 0.54F, 0.12F);
        // Seat count per model: 5 for model 2, 1 for model 0 and 3 otherwise.
        var passengers = state.model == 2 ? 5 : state.model == 0 ? 1 : 3;
        for (var n = 0; n < passengers; n++) {
            var x = n % 2 == 0 ? -0.38 : 0.38;
            // Integer division pairs the seats into rows 0.80 apart: seats 0 and 1 at -0.75, seats
            // 2 and 3 at -1.55, and seat 4 alone on the left at -2.35.
            var z = -0.75 - n / 2 * 0.80;
            box(poseStack, out, state, Blocks.WOOL.red(), x, 0.91, z, 0.62F, 0.18F, 0.57F);
            // Backrest sits 0.29 behind its seat's centre.
            box(poseStack, out, state, Blocks.WOOL.red(), x, 1.24, z - 0.29, 0.62F, 0.50F, 0.10F);
        }
        if (enclosed) {
            var roof = 2.65;
            var cabinFront = -0.15;
            // The roof is centred between rear and cabinFront and overhangs by 0.15 at each end.
            // For model 2, mid is -1.75 and the roof length is 3.2 + 0.30 = 3.5.
            var mid = (rear + cabinFront) / 2;
            for (var x : new double[]{-0.86, 0.86}) {
                // Corner and middle posts stand at rear, -1.5 and cabinFront on each side.
                for (var z : new double[]{rear, -1.5, cabinFront}) box(poseStack, out, state, trim, x, 1.97, z, 0.09F, 1.3F, 0.09F);
                box(poseStack, out, state, paint, x, 1.51, -1.5, 0.12F, 0.32F, 0.6F);
                box(poseStack, out, state, trim, x, 1.64, -1.5, 0.14F, 0.04F, 0.64F);
            }
            box(poseStack, out, state, paint, 0, 1.96, rear, 1.65F, 1.25F, 0.10F);
            box(poseStack, out, state, Blocks.DARK_OAK_PLANKS, 0, roof, mid, 1.97F, 0.17F, (float)(cabinFront - rear + 0.30));
            box(poseStack, out, state, trim, 0, roof + 0.10, mid, 1.99F, 0.04F, (float)(cabinFront - rear + 0.32));
            // Model 3 gets gold posts, a gold plate and a redstone top on the roof, and model 2
            // gets two spruce boxes instead.
            if (state.model == 3) {
                for (var x : new double[]{-0.58, 0.58}) {
                    for (var z : new double[]{rear + 0.30, -0.45}) box(poseStack, out, state, Blocks.GOLD_BLOCK, x, 2.91, z, 0.13F, 0.37F, 0.13F);
                }
                box(poseStack, out, state, Blocks.GOLD_BLOCK, 0, 2.93, mid, 0.46F, 0.12F, 0.46F);
                box(poseStack, out, state, Blocks.REDSTONE_BLOCK, 0, 3.06, mid, 0.16F, 0.14F, 0.16F);
            } else {
                for (var x : new double[]{-0.44, 0.44}) box(poseStack, out, state, Blocks.SPRUCE_PLANKS, x, 2.94, -2.15, 0.70F, 0.40F, 0.8F);
            }
        }
        // phares, brancards et rênes, puis les quatre roues
        for (var x : new double[]{-0.84, 0.84}) {
            box(poseStack, out, state, trim, x, 1.54, 0.45, 0.21F, 0.29F, 0.21F);
            box(poseStack, out, state, Blocks.SEA_LANTERN, x, 1.56, 0.46, 0.13F, 0.17F, 0.13F);
            box(poseStack, out, state, Blocks.DARK_OAK_PLANKS, x * 0.88, 0.80, 1.20, 0.065F, 0.08F, 1.8F);
            box(poseStack, out, state, Blocks.CONCRETE.brown(), x * 0.62, 1.25, 1.38, 0.035F, 0.04F, 2.1F);
        }
        // Four wheels sit at x plus or minus 0.96, at the rear (rear + 0.48) and front (0.25).
        for (var x : new double[]{-0.96, 0.96}) for (var z : new double[]{rear + 0.48, 0.25}) wheel(poseStack, out, state, x, z, trim);
    }
    /**
     * The whole wheel turns by state.wheel first, so the rim, spokes and hub spin together about
     * the X axis through (x, 0.54, z).
     */
    void wheel(PoseStack poseStack, SubmitNodeCollector out, State state, double x, double z, Block trim) {
        poseStack.pushPose();
        poseStack.translate(x, 0.54, z);
        poseStack.rotate(Axis.XP.rotationDegrees(state.wheel));
        // Twelve rim pieces at 30-degree steps, each 0.43 out from the hub.
        for (var i = 0; i < 12; i++) {
            poseStack.pushPose();
            poseStack.rotate(Axis.XP.rotationDegrees(i * 30));
            box(poseStack, out, state, Blocks.DARK_OAK_PLANKS, 0, 0.43, 0, 0.16F, 0.12F, 0.25F);
            poseStack.popPose();
        }
        // Four spokes at 45-degree steps, each 0.83 long and centred, so they give eight spoke
        // ends.
        for (var i = 0; i < 4; i++) {
            poseStack.pushPose();
            poseStack.rotate(Axis.XP.rotationDegrees(i * 45));
            box(poseStack, out, state, Blocks.OAK_PLANKS, 0, 0, 0, 0.11F, 0.83F, 0.06F);
            poseStack.popPose();
        }
        box(poseStack, out, state, trim, 0, 0, 0, 0.20F, 0.16F, 0.16F);
        poseStack.popPose();
    }
    /**
     * x is the sideways offset from the car's centre, and model 0 places the horse closer, at z
     * 1.73 instead of 2.05.
     */
    void horse(PoseStack poseStack, SubmitNodeCollector out, State state, double x) {
        var coat = state.model == 3 ? Blocks.DYED_TERRACOTTA.white() : Blocks.DYED_TERRACOTTA.brown();
        var mane = state.model == 3 ? Blocks.WOOL.lightGray() : Blocks.WOOL.black();
        var z = state.model == 0 ? 1.73 : 2.05;
        poseStack.pushPose();
        poseStack.translate(x, 0, z);
        box(poseStack, out, state, coat, 0, 1.23, 0, 0.62F, 0.70F, 1.22F);
        box(poseStack, out, state, Blocks.CONCRETE.brown(), 0, 1.24, -0.13, 0.67F, 0.76F, 0.11F);
        box(poseStack, out, state, Blocks.DARK_OAK_PLANKS, 0, 1.16, 0.56, 0.70F, 0.14F, 0.12F);
        var leg = 0;
        for (var side : new double[]{-0.21, 0.21}) for (var end : new double[]{-0.44, 0.44}) {
            // Loop order numbers the legs 0 = (-0.21, -0.44), 1 = (-0.21, 0.44), 2 = (0.21, -0.44)
            // and 3 = (0.21, 0.44), so legs 0 and 3 swing in phase and 1 and 2 opposite. At wheel
            // 45, sin(90) = 1 gives +24 and -24 degrees.
            var swing = state.running ? Math.sin(Math.toRadians(state.wheel) * 2 + (leg == 0 || leg == 3 ? 0 : Math.PI)) * 24 : 0;
            leg++;
            poseStack.pushPose();
            // The pivot is at hip height 0.98, and the 0.78-tall leg box centred at -0.39 hangs
            // with its top exactly on the pivot.
            poseStack.translate(side, 0.98, end);
            poseStack.rotate(Axis.XP.rotationDegrees((float) swing));
            box(poseStack, out, state, coat, 0, -0.39, 0, 0.18F, 0.78F, 0.21F);
            box(poseStack, out, state, Blocks.CONCRETE.gray(), 0, -0.86, 0.035, 0.20F, 0.15F, 0.26F);
            poseStack.popPose();
        }
        poseStack.pushPose();
        poseStack.translate(0, 1.53, 0.35);
        // The head nods 3 degrees at 0.55 radians per tick when running, and 2 degrees at 0.05
        // when idle.
        poseStack.rotate(Axis.XP.rotationDegrees(state.running ? (float) Math.sin(state.ageInTicks * 0.55) * 3 : (float) Math.sin(state.ageInTicks * 0.05) * 2));
        box(poseStack, out, state, coat, 0, 0.24, 0.15, 0.40F, 0.80F, 0.38F);
        box(poseStack, out, state, mane, 0, 0.29, -0.055, 0.15F, 0.77F, 0.12F);
        box(poseStack, out, state, coat, 0, 0.54, 0.39, 0.39F, 0.37F, 0.65F);
        box(poseStack, out, state, Blocks.DYED_TERRACOTTA.lightGray(), 0, 0.43, 0.69, 0.40F, 0.24F, 0.18F);
        for (var side : new double[]{-0.13, 0.13}) box(poseStack, out, state, coat, side, 0.85, 0.18, 0.10F, 0.27F, 0.14F);
        for (var side : new double[]{-0.205, 0.205}) box(poseStack, out, state, Blocks.CONCRETE.black(), side, 0.61, 0.42, 0.022F, 0.065F, 0.08F);
        box(poseStack, out, state, Blocks.CONCRETE.brown(), 0, 0.52, 0.55, 0.43F, 0.055F, 0.07F);
        poseStack.popPose();
        poseStack.pushPose();
        // The tail pivots at the rear and is tilted 20 degrees, so the box hangs down and back.
        poseStack.translate(0, 1.44, -0.61);
        poseStack.rotate(Axis.XP.rotationDegrees(-20));
        box(poseStack, out, state, mane, 0, -0.29, 0, 0.17F, 0.66F, 0.18F);
        poseStack.popPose();
        // Only model 3 horses get a blue cloth with gold pieces on each side.
        if (state.model == 3) {
            box(poseStack, out, state, Blocks.WOOL.blue(), 0, 1.61, -0.18, 0.69F, 0.08F, 0.63F);
            for (var side : new double[]{-0.34, 0.34}) {
                box(poseStack, out, state, Blocks.WOOL.blue(), side, 1.22, -0.18, 0.05F, 0.75F, 0.62F);
                box(poseStack, out, state, Blocks.GOLD_BLOCK, side * 1.02, 1.21, -0.18, 0.06F, 0.12F, 0.15F);
            }
        }
        poseStack.popPose();
    }
}
