/*
 * Stand-in for Minecraft's BlockRenderManager (net.minecraft.client.render.block.BlockRenderManager):
 * draws a block as a plain unit cube with the block atlas, the way an entity carries one.
 */
package net.minecraft;

import org.joml.Matrix4f;

public class class_776 {
    private static final class_2960 BLOCK_ATLAS = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");
    /** The six faces of the unit cube, four corners each, with the face normal. */
    private static final float[][] FACES = {
            {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, -1, 0}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0},
            {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, -1}, {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1},
            {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, -1, 0, 0}, {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0}};

    /** renderBlockAsEntity(state, matrices, consumers, light, overlay): nothing for air */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 consumers, int light, int overlay) {
        if (state == null || state.method_26215()) return;
        class_4587.class_4665 pose = matrices.method_23760();
        Matrix4f m = pose.method_23761();
        class_4588 out = consumers.getBuffer(class_1921.method_23578(BLOCK_ATLAS));
        for (float[] f : FACES) {
            for (int i = 0; i < 4; i++) {
                // The UVs cover the whole atlas; vanilla draws the block's baked model with its
                // sprites.
                out.method_22918(m, f[i * 3], f[i * 3 + 1], f[i * 3 + 2]).method_1336(255, 255, 255, 255)
                        .method_22913(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0).method_22922(overlay)
                        .method_60803(light).method_60831(pose, f[12], f[13], f[14]);
            }
        }
    }
}
