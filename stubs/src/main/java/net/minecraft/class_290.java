/*
 * Stand-in for net.minecraft.client.render.VertexFormats (class of vertex format constants).
 */
package net.minecraft;

public class class_290 {
    /** POSITION_COLOR */
    public static final class_293 field_1576 = new class_293(
            class_293.POSITION, 12, class_293.COLOR, 4);
    /** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL */
    public static final class_293 field_1580 = new class_293(
            class_293.POSITION, 12, class_293.COLOR, 4, class_293.UV0, 8, class_293.UV1, 4, class_293.UV2, 4,
            class_293.NORMAL, 3, null, 1);
    /** POSITION_COLOR_TEXTURE_LIGHT_NORMAL */
    public static final class_293 field_1590 = new class_293(
            class_293.POSITION, 12, class_293.COLOR, 4, class_293.UV0, 8, class_293.UV2, 4,
            class_293.NORMAL, 3, null, 1);
}
