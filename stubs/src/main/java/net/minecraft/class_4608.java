/*
 * Stand-in for net.minecraft.client.render.OverlayTexture (class).
 */
package net.minecraft;

public class class_4608 {
    /** DEFAULT_UV = getUv(0, 10): u in the low 16 bits, v in the high 16 bits */
    public static final int field_21444 = 0 | 10 << 16;
}
