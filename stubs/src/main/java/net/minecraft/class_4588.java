/*
 * Stand-in for net.minecraft.client.render.VertexConsumer (interface).
 */
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    /** vertex(x, y, z): starts a vertex */
    class_4588 method_22912(float x, float y, float z);

    /** color(r, g, b, a) in 0..255 */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** texture(u, v) */
    class_4588 method_22913(float u, float v);

    /** overlay(u, v) */
    class_4588 method_60796(int u, int v);

    /** light(u, v) */
    class_4588 method_22921(int u, int v);

    /** normal(x, y, z) */
    class_4588 method_22914(float x, float y, float z);

    /** vertex(x, y, z, argb, u, v, overlay, light, nx, ny, nz): a whole vertex */
    default void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
                              float normalX, float normalY, float normalZ) {
        this.method_22912(x, y, z);
        this.method_1336(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24);
        this.method_22913(u, v);
        this.method_22922(overlay);
        this.method_60803(light);
        this.method_22914(normalX, normalY, normalZ);
    }

    /** color(r, g, b, a) in 0..1 */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return this.method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** light(packed) */
    default class_4588 method_60803(int uv) {
        return this.method_22921(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    /** overlay(packed) */
    default class_4588 method_22922(int uv) {
        return this.method_60796(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    /** vertex(Matrix4f, x, y, z): the position transformed by the matrix */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return this.method_22912(v.x(), v.y(), v.z());
    }

    /** vertex(MatrixStack.Entry, x, y, z) */
    default class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
        return this.method_22918(pose.method_23761(), x, y, z);
    }

    /** normal(MatrixStack.Entry, x, y, z): transformed by the normal matrix, normalised unless the pose allows skipping */
    default class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
        Vector3f v = pose.method_23762().transform(x, y, z, new Vector3f());
        if (!pose.canSkipNormalization) v.normalize();
        return this.method_22914(v.x(), v.y(), v.z());
    }
}
