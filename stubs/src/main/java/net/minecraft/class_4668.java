/*
 * Stand-in for net.minecraft.client.render.RenderPhase and its nested phases (abstract class).
 */
package net.minecraft;

import java.util.function.Supplier;

public abstract class class_4668 {

    /** RenderPhase.TextureBase */
    public static class class_5939 extends class_4668 {
    }

    /** RenderPhase.Texture */
    public static class class_4683 extends class_5939 {
        public class_4683(class_2960 id, boolean blur, boolean mipmap) {}
    }

    /** RenderPhase.Transparency */
    public static class class_4685 extends class_4668 {
    }

    /** RenderPhase.ShaderProgram */
    public static class class_5942 extends class_4668 {
        public class_5942(Supplier<class_5944> supplier) {}
    }
}
