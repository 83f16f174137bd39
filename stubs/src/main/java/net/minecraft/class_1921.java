/*
 * Stand-in for net.minecraft.client.render.RenderLayer, MultiPhase and MultiPhaseParameters (abstract class; a RenderPhase).
 */
package net.minecraft;

public abstract class class_1921 extends class_4668 {

    /** RenderLayer.MultiPhase (package-private final in Minecraft; public here for the mixin accessors) */
    public static class class_4687 extends class_1921 {
    }

    /** RenderLayer.MultiPhaseParameters */
    public static final class class_4688 {

        /** MultiPhaseParameters.Builder (not named by the mod; reached through builder()) */
        public static class class_4689 {
        }
    }
}
