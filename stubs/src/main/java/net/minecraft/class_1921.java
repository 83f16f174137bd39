/*
 * Stand-in for net.minecraft.client.render.RenderLayer, MultiPhase and MultiPhaseParameters (abstract class; a RenderPhase).
 */
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Render layers built from a fixed list of eight phases, with the entity layers cached per
 * texture; drawing sets the phases up, draws the buffer and tears them down, and also records the
 * active layer in a field that Minecraft's RenderLayer does not have.
 */
public abstract class class_1921 extends class_4668 {
    private static final Map<class_2960, class_1921> ENTITY_CUTOUT_NONULL = new ConcurrentHashMap<>();
    private static final Map<class_2960, class_1921> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();
    private static final Map<class_2960, class_1921> ENTITY_TRANSLUCENT_CULL = new ConcurrentHashMap<>();

    private final class_293 vertexFormat;
    private final class_293.class_5596 drawMode;
    private final int expectedBufferSize;
    private final boolean hasCrumbling;
    private final boolean translucent;

    public class_1921(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize,
                      boolean hasCrumbling, boolean translucent, Runnable startAction, Runnable endAction) {
        super(name, startAction, endAction);
        this.vertexFormat = vertexFormat;
        this.drawMode = drawMode;
        this.expectedBufferSize = expectedBufferSize;
        this.hasCrumbling = hasCrumbling;
        this.translucent = translucent;
    }

    /** of(name, format, mode, bufSize, params) */
    static class_4687 method_24048(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize,
                                   class_4688 phaseData) {
        return method_24049(name, vertexFormat, drawMode, expectedBufferSize, false, false, phaseData);
    }

    /** of(name, format, mode, bufSize, hasCrumbling, translucent, params) */
    static class_4687 method_24049(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize,
                                   boolean hasCrumbling, boolean translucent, class_4688 phases) {
        return new class_4687(name, vertexFormat, drawMode, expectedBufferSize, hasCrumbling, translucent, phases);
    }

    /** getEntityCutoutNoCull(texture) */
    public static class_1921 method_23578(class_2960 texture) {
        return ENTITY_CUTOUT_NONULL.computeIfAbsent(texture, tex -> method_24049("entity_cutout_no_cull",
                class_290.field_1580, class_293.class_5596.field_27382, 1536, true, false,
                class_4688.method_23598()
                        .method_34578(ENTITY_CUTOUT_NONULL_PROGRAM)
                        .method_34577(new class_4668.class_4683(tex, false, false))
                        .method_23615(NO_TRANSPARENCY)
                        .method_23603(field_21345)
                        .method_23608(field_21383)
                        .method_23611(field_21385)
                        .method_23617(true)));
    }

    /** getEntityTranslucent(texture) */
    public static class_1921 method_23580(class_2960 texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, tex -> method_24049("entity_translucent",
                class_290.field_1580, class_293.class_5596.field_27382, 1536, true, true,
                class_4688.method_23598()
                        .method_34578(field_29407)
                        .method_34577(new class_4668.class_4683(tex, false, false))
                        .method_23615(field_21370)
                        .method_23603(field_21345)
                        .method_23608(field_21383)
                        .method_23611(field_21385)
                        .method_23617(true)));
    }

    /** getEntityTranslucentCull(texture) */
    public static class_1921 method_23689(class_2960 texture) {
        return ENTITY_TRANSLUCENT_CULL.computeIfAbsent(texture, tex -> method_24049("entity_translucent_cull",
                class_290.field_1580, class_293.class_5596.field_27382, 1536, true, true,
                class_4688.method_23598()
                        .method_34578(ENTITY_TRANSLUCENT_CULL_PROGRAM)
                        .method_34577(new class_4668.class_4683(tex, false, false))
                        .method_23615(field_21370)
                        .method_23608(field_21383)
                        .method_23611(field_21385)
                        .method_23617(true)));
    }

    /** draw(builtBuffer): sets up the phases, draws with the global program, tears them down */
    public void method_60895(class_9801 buffer) {
        this.startDrawing();
        // drawingLayer exists only in this stub and lets the draw call see which layer is active;
        // Minecraft's draw just wraps the global-program draw between the set-up and the tear-down
        // of the phases.
        class_286.drawingLayer = this;
        try {
            class_286.method_43433(buffer);
        } finally {
            class_286.drawingLayer = null;
            this.endDrawing();
        }
    }

    /** getExpectedBufferSize */
    public int method_22722() {
        return this.expectedBufferSize;
    }

    /** getVertexFormat */
    public class_293 method_23031() {
        return this.vertexFormat;
    }

    /** getDrawMode */
    public class_293.class_5596 method_23033() {
        return this.drawMode;
    }

    /** isTranslucent */
    public boolean method_60894() {
        return this.translucent;
    }

    /** the layer's texture id, if it has a single texture phase (for the host's printout) */
    public Optional<class_2960> textureId() {
        return Optional.empty();
    }

    /** RenderLayer.MultiPhase (package-private final in Minecraft; public here for the mixin accessors) */
    public static final class class_4687 extends class_1921 {
        private final class_4688 phases;

        class_4687(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize,
                   boolean hasCrumbling, boolean translucent, class_4688 phases) {
            super(name, vertexFormat, drawMode, expectedBufferSize, hasCrumbling, translucent,
                    () -> phases.phases.forEach(class_4668::startDrawing),
                    () -> phases.phases.forEach(class_4668::endDrawing));
            this.phases = phases;
        }

        /** getPhases */
        class_4688 method_35784() {
            return this.phases;
        }

        @Override
        public Optional<class_2960> textureId() {
            return this.phases.field_21406.method_23564();
        }

        @Override
        public String toString() {
            return "RenderType[" + this.field_21363 + ":" + this.phases + "]";
        }
    }

    /** RenderLayer.MultiPhaseParameters */
    public static final class class_4688 {
        /** texture */
        final class_4668.class_5939 field_21406;
        final boolean affectsOutline;
        /** the phases in the order they are set up */
        final List<class_4668> phases;

        private class_4688(class_4668.class_5939 texture, class_4668.class_5942 program, class_4668.class_4685 transparency,
                           class_4668.DepthTest depthTest, class_4668.Cull cull, class_4668.Lightmap lightmap,
                           class_4668.Overlay overlay, class_4668.WriteMaskState writeMaskState, boolean affectsOutline) {
            this.field_21406 = texture;
            this.affectsOutline = affectsOutline;
            // Only these eight phases are kept and set up, while Minecraft's parameters also hold
            // layering, target, texturing, line width and colour logic phases, so those never run
            // here.
            this.phases = List.of(texture, program, transparency, depthTest, cull, lightmap, overlay, writeMaskState);
        }

        /** the phases in set-up order (for the host) */
        public List<class_4668> phases() {
            return this.phases;
        }

        /** builder */
        public static class_4689 method_23598() {
            return new class_4689();
        }

        @Override
        public String toString() {
            return "CompositeState[" + this.phases + ", outlineProperty=" + (this.affectsOutline ? "affects_outline" : "none") + "]";
        }

        /** MultiPhaseParameters.Builder (not named by the mod; reached through builder()) */
        public static class class_4689 {
            private class_4668.class_5939 texture = NO_TEXTURE;
            private class_4668.class_5942 program = NO_PROGRAM;
            private class_4668.class_4685 transparency = NO_TRANSPARENCY;
            /**
             * The depth test is always LEQUAL_DEPTH_TEST in this stub, because the builder has no
             * setter for it, whereas Minecraft's builder lets a caller choose the depth test.
             */
            private final class_4668.DepthTest depthTest = LEQUAL_DEPTH_TEST;
            private class_4668.Cull cull = ENABLE_CULLING;
            private class_4668.Lightmap lightmap = DISABLE_LIGHTMAP;
            private class_4668.Overlay overlay = DISABLE_OVERLAY_COLOR;
            private class_4668.WriteMaskState writeMaskState = ALL_MASK;

            class_4689() {
            }

            /** texture */
            public class_4689 method_34577(class_4668.class_5939 texture) {
                this.texture = texture;
                return this;
            }

            /** program */
            public class_4689 method_34578(class_4668.class_5942 program) {
                this.program = program;
                return this;
            }

            /** transparency */
            public class_4689 method_23615(class_4668.class_4685 transparency) {
                this.transparency = transparency;
                return this;
            }

            /** cull */
            public class_4689 method_23603(class_4668.Cull cull) {
                this.cull = cull;
                return this;
            }

            /** lightmap */
            public class_4689 method_23608(class_4668.Lightmap lightmap) {
                this.lightmap = lightmap;
                return this;
            }

            /** overlay */
            public class_4689 method_23611(class_4668.Overlay overlay) {
                this.overlay = overlay;
                return this;
            }

            /** writeMaskState */
            public class_4689 method_23616(class_4668.WriteMaskState writeMaskState) {
                this.writeMaskState = writeMaskState;
                return this;
            }

            /** build(affectsOutline) */
            public class_4688 method_23617(boolean affectsOutline) {
                return new class_4688(texture, program, transparency, depthTest, cull, lightmap, overlay, writeMaskState,
                        affectsOutline);
            }
        }
    }
}
