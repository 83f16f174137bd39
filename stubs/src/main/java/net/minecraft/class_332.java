/*
 * Stand-in for net.minecraft.client.gui.DrawContext (class): every draw call is kept, in order, with the
 * position matrix it was made under (a host prints them); text calls answer the vanilla end position.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_332 {
    /** One recorded draw call: its name, the matrix it was made under and its arguments. */
    public record Draw(String op, Matrix4f pose, List<Object> args) {
        @Override
        public String toString() {
            return op + args;
        }
    }

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;
    private final List<Draw> draws = new ArrayList<>();

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    /** Records a draw call under the current matrix. */
    public void record(String op, Object... args) {
        draws.add(new Draw(op, new Matrix4f(matrices.method_23760().method_23761()), List.of(args)));
    }

    /** The calls made so far (host side). */
    public List<Draw> draws() {
        return List.copyOf(draws);
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return client.method_22683().method_4486();
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** draw: flushes the buffered geometry */
    public void method_51452() {
        // Only recorded here; Minecraft draws the buffered geometry at this point.
        record("flush");
    }

    /** fill(x1, y1, x2, y2, color): corners put in order, as vanilla does */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (x1 < x2) {
            int t = x1; x1 = x2; x2 = t;
        }
        if (y1 < y2) {
            int t = y1; y1 = y2; y2 = t;
        }
        record("fill", x2, y2, x1, y1, color);
    }

    /** fillGradient(startX, startY, endX, endY, colorStart, colorEnd): colorStart at the top */
    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
        record("fillGradient", startX, startY, endX, endY, colorStart, colorEnd);
    }

    /** drawTextWithShadow: returns the x after the text */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    /** drawText: returns the x after the text (one more with a shadow); 0 for no text */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        record("drawText", text, x, y, color, shadow);
        return x + textRenderer.method_1727(text) + (shadow ? 1 : 0);
    }

    /** drawTexture(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        record("drawTexture", texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }
}
