/*
 * Stand-in for net.minecraft.client.render.RenderPhase and its nested phases (abstract class).
 * Each phase's begin/end actions set RenderSystem state, as vanilla's do.
 */
package net.minecraft;

import java.util.Optional;
import java.util.function.Supplier;

import org.lwjgl.opengl.GL11;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

public abstract class class_4668 {
    /** name */
    protected final String field_21363;
    private final Runnable beginAction;
    private final Runnable endAction;

    /** ADDITIVE_TRANSPARENCY */
    public static final class_4685 field_21366 = new class_4685("additive_transparency", () -> {
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE);
    }, () -> {
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    });
    /** TRANSLUCENT_TRANSPARENCY */
    public static final class_4685 field_21370 = new class_4685("translucent_transparency", () -> {
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
    }, () -> {
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    });
    /** NO_TRANSPARENCY */
    protected static final class_4685 NO_TRANSPARENCY = new class_4685("no_transparency", RenderSystem::disableBlend, () -> { });

    /** NO_PROGRAM */
    protected static final class_5942 NO_PROGRAM = new class_5942();
    /** EYES_PROGRAM */
    public static final class_5942 field_29414 = program("rendertype_eyes");
    /** ENTITY_TRANSLUCENT_PROGRAM */
    public static final class_5942 field_29407 = program("rendertype_entity_translucent");
    /** BEACON_BEAM_PROGRAM */
    public static final class_5942 field_29409 = program("rendertype_beacon_beam");
    /** ENTITY_CUTOUT_NONULL_PROGRAM */
    protected static final class_5942 ENTITY_CUTOUT_NONULL_PROGRAM = program("rendertype_entity_cutout_no_cull");
    /** ENTITY_TRANSLUCENT_CULL_PROGRAM */
    protected static final class_5942 ENTITY_TRANSLUCENT_CULL_PROGRAM = program("rendertype_entity_translucent_cull");

    /** NO_TEXTURE */
    protected static final class_5939 NO_TEXTURE = new class_5939();

    /** LEQUAL_DEPTH_TEST */
    protected static final DepthTest LEQUAL_DEPTH_TEST = new DepthTest("<=", GL11.GL_LEQUAL);

    /** ENABLE_CULLING */
    protected static final Cull ENABLE_CULLING = new Cull(true);
    /** DISABLE_CULLING */
    public static final Cull field_21345 = new Cull(false);

    /** ENABLE_LIGHTMAP */
    public static final Lightmap field_21383 = new Lightmap(true);
    /** DISABLE_LIGHTMAP */
    protected static final Lightmap DISABLE_LIGHTMAP = new Lightmap(false);

    /** ENABLE_OVERLAY_COLOR */
    public static final Overlay field_21385 = new Overlay(true);
    /** DISABLE_OVERLAY_COLOR */
    protected static final Overlay DISABLE_OVERLAY_COLOR = new Overlay(false);

    /** ALL_MASK */
    protected static final WriteMaskState ALL_MASK = new WriteMaskState(true, true);
    /** COLOR_MASK */
    public static final WriteMaskState field_21350 = new WriteMaskState(true, false);

    public class_4668(String name, Runnable beginAction, Runnable endAction) {
        this.field_21363 = name;
        this.beginAction = beginAction;
        this.endAction = endAction;
    }

    /** The phase's or layer's name (host side). */
    public String name() { return field_21363; }

    /** startDrawing */
    public void startDrawing() {
        this.beginAction.run();
    }

    /** endDrawing */
    public void endDrawing() {
        this.endAction.run();
    }

    @Override
    public String toString() {
        return this.field_21363;
    }

    private static class_5942 program(String name) {
        return new class_5942(() -> class_757.PROGRAMS.get(name));
    }

    /** RenderPhase.TextureBase */
    public static class class_5939 extends class_4668 {
        public class_5939(Runnable apply, Runnable unapply) {
            super("texture", apply, unapply);
        }

        class_5939() {
            super("texture", () -> { }, () -> { });
        }

        /** getId: the texture's id, empty if the phase has no single texture */
        protected Optional<class_2960> method_23564() {
            return Optional.empty();
        }
    }

    /** RenderPhase.Texture */
    public static class class_4683 extends class_5939 {
        private final Optional<class_2960> id;
        private final boolean blur;
        private final boolean mipmap;

        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            // Only binds the id to texture unit 0; blur and mipmap are kept for toString and never
            // applied, unlike Minecraft, whose Texture phase also sets the texture's filter from
            // them through the texture manager before binding.
            super(() -> RenderSystem.setShaderTexture(0, id), () -> { });
            this.id = Optional.of(id);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override
        public String toString() {
            return this.field_21363 + "[" + this.id + "(blur=" + this.blur + ", mipmap=" + this.mipmap + ")]";
        }

        @Override
        protected Optional<class_2960> method_23564() {
            return this.id;
        }
    }

    /** RenderPhase.Transparency */
    public static class class_4685 extends class_4668 {
        public class_4685(String name, Runnable beginAction, Runnable endAction) {
            super(name, beginAction, endAction);
        }
    }

    /** RenderPhase.ShaderProgram */
    public static class class_5942 extends class_4668 {
        private final Optional<Supplier<class_5944>> supplier;

        public class_5942(Supplier<class_5944> supplier) {
            super("shader", () -> RenderSystem.setShader(supplier), () -> { });
            this.supplier = Optional.of(supplier);
        }

        public class_5942() {
            super("shader", () -> RenderSystem.setShader(() -> null), () -> { });
            this.supplier = Optional.empty();
        }

        @Override
        public String toString() {
            return this.field_21363 + "[" + this.supplier + "]";
        }
    }

    /** RenderPhase.Toggleable (intermediary name not in mappings.tsv) */
    public static class Toggleable extends class_4668 {
        protected final boolean enabled;

        public Toggleable(String name, Runnable apply, Runnable unapply, boolean enabled) {
            super(name, apply, unapply);
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public String toString() {
            return this.field_21363 + "[" + this.enabled + "]";
        }
    }

    /** RenderPhase.Cull (intermediary name not in mappings.tsv) */
    public static class Cull extends Toggleable {
        public Cull(boolean culling) {
            super("cull", () -> {
                if (!culling) RenderSystem.disableCull();
            }, () -> {
                if (!culling) RenderSystem.enableCull();
            }, culling);
        }
    }

    /** RenderPhase.Lightmap (intermediary name not in mappings.tsv): whether the lightmap texture unit is on */
    public static class Lightmap extends Toggleable {
        public Lightmap(boolean lightmap) {
            // Both actions are empty in this stub, so the flag is only seen through isEnabled and
            // toString; in Minecraft an enabled Lightmap phase turns the lightmap texture manager
            // on when drawing starts and off when it ends.
            super("lightmap", () -> { }, () -> { }, lightmap);
        }
    }

    /** RenderPhase.Overlay (intermediary name not in mappings.tsv): whether the overlay texture unit is on */
    public static class Overlay extends Toggleable {
        public Overlay(boolean overlayColor) {
            // Both actions are empty here as well, so only the flag is recorded; in Minecraft an
            // enabled Overlay phase sets up the overlay colour on begin and tears it down on end.
            super("overlay", () -> { }, () -> { }, overlayColor);
        }
    }

    /** RenderPhase.DepthTest (intermediary name not in mappings.tsv) */
    public static class DepthTest extends class_4668 {
        private final String depthFunction;

        public DepthTest(String depthFunction, int func) {
            super("depth_test", () -> {
                if (func != GL11.GL_ALWAYS) {
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(func);
                }
            }, () -> {
                if (func != GL11.GL_ALWAYS) {
                    RenderSystem.disableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                }
            });
            this.depthFunction = depthFunction;
        }

        @Override
        public String toString() {
            return this.field_21363 + "[" + this.depthFunction + "]";
        }
    }

    /** RenderPhase.WriteMaskState (intermediary name not in mappings.tsv) */
    public static class WriteMaskState extends class_4668 {
        private final boolean color;
        private final boolean depth;

        public WriteMaskState(boolean color, boolean depth) {
            super("write_mask_state", () -> {
                if (!depth) RenderSystem.depthMask(depth);
                if (!color) RenderSystem.colorMask(color, color, color, color);
            }, () -> {
                if (!depth) RenderSystem.depthMask(true);
                if (!color) RenderSystem.colorMask(true, true, true, true);
            });
            this.color = color;
            this.depth = depth;
        }

        @Override
        public String toString() {
            return this.field_21363 + "[writeColor=" + this.color + ", writeDepth=" + this.depth + "]";
        }
    }
}
