/*
 * Stand-in for net.minecraft.client.render.LightmapTextureManager (class).
 */
package net.minecraft;

public class class_765 {
    /** texture: the 16x16 lightmap */
    private final class_1043 field_4138 = new class_1043(16, 16, false);

    /** Full light everywhere, as vanilla's lightmap starts: white, bilinear, uploaded. */
    public class_765() {
        java.util.Arrays.fill(field_4138.pixels, -1);
        field_4138.method_4527(true, false);
        field_4138.method_4524();
    }
}
