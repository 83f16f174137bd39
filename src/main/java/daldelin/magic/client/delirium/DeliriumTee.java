/*
 * Passes each vertex call unchanged to a base consumer and then to a DeliriumSink, so the geometry
 * is drawn and captured in the same pass. The sink keeps only positions and texture coordinates
 * and ignores the rest.
 */
package daldelin.magic.client.delirium;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

/**
 * Forwards every vertex to both the real buffer and a capture sink.
 */
@Environment(EnvType.CLIENT)
final class DeliriumTee implements class_4588 {

    private final class_4588 base;
    private final DeliriumSink sink;

    DeliriumTee(class_4588 base, DeliriumSink sink) {
        this.base = base;
        this.sink = sink;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        base.method_22912(x, y, z);
        sink.method_22912(x, y, z);
        // Returning this rather than base's result keeps a chained call going through both
        // consumers.
        return this;
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        base.method_1336(r, g, b, a);
        sink.method_1336(r, g, b, a);
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        base.method_22913(u, v);
        sink.method_22913(u, v);
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        base.method_60796(u, v);
        sink.method_60796(u, v);
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        base.method_22921(u, v);
        sink.method_22921(u, v);
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        base.method_22914(x, y, z);
        sink.method_22914(x, y, z);
        return this;
    }

    @Override
    public void method_23919(
            float x,
            float y,
            float z,
            int color,
            float u,
            float v,
            int overlay,
            int light,
            float nx,
            float ny,
            float nz
    ) {
        base.method_23919(x, y, z, color, u, v, overlay, light, nx, ny, nz);
        // The sink closes this vertex itself, so no separate call is needed for the captured copy.
        sink.method_23919(x, y, z, color, u, v, overlay, light, nx, ny, nz);
    }
}
