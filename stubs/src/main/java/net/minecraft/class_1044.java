/*
 * Stand-in for net.minecraft.client.texture.AbstractTexture (abstract class).
 */
package net.minecraft;

public abstract class class_1044 {
    /** the GL texture name; -1 until a host uploads the texture and sets it */
    protected int glId = -1;

    /** getGlId */
    public int method_4624() {
        return this.glId;
    }
}
