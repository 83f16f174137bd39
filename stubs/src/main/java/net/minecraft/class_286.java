/*
 * Stand-in for net.minecraft.client.render.BufferRenderer (class): keeps each draw it is
 * given (layer if drawn through one, program, texture, built vertices) for a host to print
 * or replay, and draws nothing itself.
 */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_286 {
    /** the draws since the host last cleared them, oldest first (at most MAX_KEPT) */
    public static final Deque<Draw> DRAWS = new ArrayDeque<>();
    public static final int MAX_KEPT = 8192;
    /** the layer whose draw is in progress (set by RenderLayer.draw) */
    static class_1921 drawingLayer;
    /** whether a vertex buffer counts as bound (cleared by resetCurrentVertexBuffer) */
    public static boolean vertexBufferBound;

    /** drawWithGlobalProgram: draws with RenderSystem's current program, then closes the buffer */
    public static void method_43433(class_9801 buffer) {
        if (DRAWS.size() >= MAX_KEPT) DRAWS.pollFirst();
        DRAWS.addLast(new Draw(drawingLayer, RenderSystem.getShader(), RenderSystem.getShaderTextureId(0), buffer));
        vertexBufferBound = true;
        buffer.close();
    }

    /** resetCurrentVertexBuffer */
    public static void method_43436() {
        vertexBufferBound = false;
    }

    /** one recorded draw; layer is null for draws not made through a RenderLayer */
    public record Draw(class_1921 layer, class_5944 program, class_2960 texture, class_9801 buffer) {
        public int vertexCount() {
            return buffer.vertexCount();
        }
    }
}
