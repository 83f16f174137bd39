/*
 * Draws the tentacle rig attached to the player model, then any carried blocks, inside one pushed
 * matrix that is always popped in the finally block. The transform is built from the model part's
 * transform, a 1.5 lift and an x/y flip, and is optionally shrunk along with the wings. The player
 * is published to WingsAnimatable only for the length of the GeckoLib render call.
 */
package daldelin.magic.client.tentacles;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsState;

/** Renders the tentacle rig on the player's body, then any carried blocks in the same transform. */
@Environment(EnvType.CLIENT)
public final class TentaclesLayer {
    private TentaclesLayer() {}

    private static final TentaclesRenderer RENDERER = new TentaclesRenderer();

    private static final class_2960 TEXTURE = DaldelinMagicSkills.id("textures/entity/wings/tentacles.png");

    private static final float PIVOT_Y = 1.18125F;
    private static final float PIVOT_Z = 0.228125F;

    public static void render(class_4587 matrices, class_4597 vertexConsumers, int light,
                              class_742 player, class_591<class_742> model, float tickDelta) {
        UUID id = player.method_5667();
        matrices.method_22903();
        try {
            model.field_3391.method_22703(matrices);
            matrices.method_46416(0, 1.5f, 0);
            // Flips x and y; everything drawn after this, carried blocks included, uses the
            // flipped frame.
            matrices.method_22905(-1, -1, 1);
            float extent = WingsState.extent(id, tickDelta);
            if (!WingsState.expanding(id) && extent < 0.3f) {
                // Vanishing / semi-formed wings take the tentacles with them.
                float s = Math.max(0.001f, extent / 0.3f);
                // Translate, scale, then translate back, so the scaling is about the point (0,
                // PIVOT_Y, PIVOT_Z) rather than the origin.
                matrices.method_46416(0, PIVOT_Y, PIVOT_Z);
                matrices.method_22905(s, s, s);
                matrices.method_46416(0, -PIVOT_Y, -PIVOT_Z);
            }

            // The renderer's getInstanceId reads this current player, so it must be set before
            // rendering and cleared in finally so no later render sees a stale player.
            WingsAnimatable.setCurrent(player, tickDelta);
            try {
                class_1921 layer = RENDERER.getRenderType(TentaclesAnimatable.INSTANCE, TEXTURE, vertexConsumers, tickDelta);
                class_4588 buffer = vertexConsumers.getBuffer(layer);
                RENDERER.render(matrices, TentaclesAnimatable.INSTANCE, vertexConsumers, layer, buffer, light, tickDelta);
            } finally {
                WingsAnimatable.setCurrent(null, tickDelta);
            }

            // carried blocks are drawn in the same rig transform
            TentaclesGrab.renderCarried(id, matrices, vertexConsumers, light);
        } finally { matrices.method_22909(); }
    }
}
