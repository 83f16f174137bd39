/*
 * Stand-in for net.minecraft.client.render.entity.PlayerEntityRenderer (class).
 */
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    /** The constructor the mod's PlayerEntityRendererMixin hooks. */
    public class_1007(class_5617.class_5618 ctx, boolean slim) { super(ctx, null, 0.5f); }
}
