package daldelin.magic.client.delirium;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import daldelin.magic.client.mixin.DeliriumMultiPhaseAccessor;
import daldelin.magic.client.mixin.DeliriumPhasesAccessor;
import daldelin.magic.client.mixin.DeliriumRenderPhaseAccessor;
import daldelin.magic.client.mixin.DeliriumTextureInvoker;
import daldelin.magic.client.morph.IrisCompat;

/**
 * Espelha as quads das camadas com textura dos renders de entidades em captura
 * para sinks por (jogador, textura) ({@link DeliriumSink}); fora da captura o
 * provider passa intacto e nada é gravado.
 */
@Environment(EnvType.CLIENT)
public final class DeliriumCapture {
    private DeliriumCapture() {}

    /**
     * Um lote (jogador, textura) com o sink que recebe os vértices espelhados.
     */
    @Environment(EnvType.CLIENT)
    public static final class Batch {
        public final DeliriumSink sink = new DeliriumSink();
        public class_2960 texture;
        /** Jogador cujo render gravou este batch. */
        public java.util.UUID holder;
    }

    // Os batches são reutilizados entre frames; reset só os esvazia.
    private static final java.util.List<Batch> POOL = new java.util.ArrayList<>();
    /**
     * Number of batches in use this frame. POOL entries from here on are kept for reuse, and
     * batches() exposes only the first `used`.
     */
    private static int used;

    // textura por camada
    private static final java.util.Map<
        net.minecraft.class_1921,
        class_2960
    > TEX_OF = new java.util.IdentityHashMap<>();
    /**
     * Sentinel for layers that are not mirrored. wrap compares it by identity, so textureOf must
     * return this same instance and not an equal one.
     */
    private static final class_2960 NONE = class_2960.method_60655(
        "votivemagicskills",
        "none"
    );

    private static java.util.UUID current;

    // Projeção e projeção · model-view do frame, gravadas por captureFrame ou captureCamera.
    private static final org.joml.Matrix4f PROJECTION = new org.joml.Matrix4f();
    private static final org.joml.Matrix4f PROJ_ONLY = new org.joml.Matrix4f();
    private static boolean projectionCaptured;

    /**
     * Devolve o provider a usar: o {@code parent} intacto se a entidade não está
     * em captura ou no shadow pass do Iris; senão uma tee que espelha cada camada
     * com textura para o batch (jogador, textura).
     */
    public static class_4597 wrap(
        net.minecraft.class_1297 entity,
        class_4597 parent
    ) {
        if (entity == null || parent == null) {
            return parent;
        }
        if (!DeliriumClient.capturing(entity.method_5667())) {
            return parent;
        }
        // no shadow pass dá-se passagem, sem tee e sem captura
        if (IrisCompat.shadersActive() && IrisCompat.renderingShadowPass()) {
            return parent;
        }
        final java.util.UUID eid = entity.method_5667();
        // This records the matrices only if nothing was recorded since the last reset. A
        // captureCamera earlier in the frame therefore takes precedence.
        captureFrame(); // a primeira captura do frame grava a projeção
        // The texture is resolved for each layer the renderer asks for. Layers mapped to NONE get
        // the parent's buffer with no tee.
        return layer -> {
            class_4588 base = parent.getBuffer(layer);
            class_2960 tex = textureOf(layer);
            if (tex == NONE) {
                return base;
            }
            return new DeliriumTee(base, batch(eid, tex).sink);
        };
    }

    /** Batch da dupla (jogador, textura); o pool cresce quando todos estão em uso. */
    private static Batch batch(java.util.UUID eid, class_2960 tex) {
        // Linear search over the batches in use, so each (holder, texture) pair has at most one
        // batch per frame.
        for (int i = 0; i < used; i++) {
            Batch b = POOL.get(i);
            if (b.holder.equals(eid) && b.texture.equals(tex)) {
                return b;
            }
        }
        // The pool only grows. Batches added here stay for later frames.
        if (used == POOL.size()) {
            POOL.add(new Batch());
        }
        Batch b = POOL.get(used++);
        // A reused batch may still hold vertices from an earlier frame, so it is emptied before
        // getting its new owner.
        b.sink.clear();
        b.texture = tex;
        b.holder = eid;
        return b;
    }

    // método unwrap() por classe de camada (null se não houver)
    private static final java.util.Map<
        Class<?>,
        java.lang.reflect.Method
    > UNWRAP = new java.util.IdentityHashMap<>();

    /**
     * Desempacota até quatro níveis de wrapper até à camada multi-fase, pelo
     * método público {@code unwrap()} ou pelo primeiro campo de camada da classe.
     */
    private static net.minecraft.class_1921 unwrap(
        net.minecraft.class_1921 layer
    ) {
        net.minecraft.class_1921 l = layer;
        // Stops after four levels or on reaching a multi-phase layer. If the cap is hit, the last
        // layer reached is returned.
        for (int depth = 0; depth < 4 && !(l instanceof DeliriumMultiPhaseAccessor); depth++) {
            // A null result from computeIfAbsent is not stored, so classes without a usable
            // unwrap() repeat this lookup on every call.
            Method m = UNWRAP.computeIfAbsent(l.getClass(), c -> {
                try {
                    Method u = c.getMethod("unwrap");
                    return net.minecraft.class_1921.class.isAssignableFrom(
                            u.getReturnType()
                        )
                        ? u
                        : null;
                } catch (NoSuchMethodException e) {
                    return null;
                }
            });
            net.minecraft.class_1921 inner = null;
            try {
                if (m != null) {
                    inner =
                    m.invoke(l) instanceof net.minecraft.class_1921 rl
                    ? rl
                    : null;
                } else {
                    Field f = INNER.computeIfAbsent(
                        l.getClass(),
                        DeliriumCapture::innerField
                    );
                    if (f != null) inner = (net.minecraft.class_1921) f.get(l);
                }
            } catch (ReflectiveOperationException
            | RuntimeException ignored) {
                // Any reflection or runtime failure ends the descent and keeps the layer reached
                // so far.
                return l; // falha de reflexão: fica a camada atual
            }
            // sem progresso: fica a camada atual
            if (inner == null || inner == l) break;
            l = inner;
        }
        return l;
    }

    // campo da camada embrulhada por classe de wrapper (null se não houver)
    private static final java.util.Map<
        Class<?>,
        Field
    > INNER = new java.util.IdentityHashMap<>();

    /**
     * Primeiro campo não estático do tipo {@link net.minecraft.class_1921} na cadeia
     * de superclasses, ou {@code null} se não houver ou não puder ser acedido.
     */
    private static Field innerField(Class<?> c) {
        // The walk stops before the layer base class itself, so only fields declared by wrapper
        // classes count.
        for (
            Class<?> k = c;
            k != null && k != net.minecraft.class_1921.class;
            k = k.getSuperclass()
        ) {
            for (Field f : k.getDeclaredFields()) {
                if (
                    !Modifier.isStatic(f.getModifiers()) &&
                    net.minecraft.class_1921.class.isAssignableFrom(f.getType())
                ) {
                    try {
                        // If access is refused, null is returned and not cached, so the field
                        // lookup runs again next time.
                        f.setAccessible(true);
                    } catch (RuntimeException ignored) {
                        return null; // reflexão fechada
                    }
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Textura da camada desempacotada, cacheada por camada; {@link #NONE} para
     * camadas excluídas por nome ou sem textura.
     */
    private static class_2960 textureOf(net.minecraft.class_1921 layer) {
        // The map is keyed by identity, so each layer instance is cached separately, even when two
        // instances are equal.
        class_2960 cached = TEX_OF.get(layer);
        if (cached != null) {
            return cached;
        }
        net.minecraft.class_1921 inner = unwrap(layer);
        // This assumes the unwrapped layer implements the name accessor. Otherwise the cast
        // throws.
        String nm = ((DeliriumRenderPhaseAccessor) inner).votivemagic$name();
        class_2960 out = NONE;
        // camadas de texto, glint, olhos, linhas, energia, relâmpago e sombra não são espelhadas
        if (
            !nm.contains("text") &&
            !nm.contains("glint") &&
            !nm.contains("eyes") &&
            !nm.contains("lines") &&
            !nm.contains("energy_swirl") &&
            !nm.contains("lightning") &&
            !nm.contains("shadow")
        ) {
            if (inner instanceof DeliriumMultiPhaseAccessor mp) {
                var tb = ((DeliriumPhasesAccessor) (Object) mp.votivemagic$phases()).votivemagic$texture();
                if (tb instanceof DeliriumTextureInvoker inv) {
                    Optional<class_2960> id = inv.votivemagic$id();
                    if (id.isPresent()) {
                        out = id.get();
                    }
                }
            }
        }
        // NONE is cached too, so excluded or textureless layers are not unwrapped again until
        // clearCache.
        TEX_OF.put(layer, out);
        return out;
    }

    /** Grava a projeção e a model-view do RenderSystem, uma vez por frame. */
    private static void captureFrame() {
        if (projectionCaptured) return; // já gravada neste frame
        PROJ_ONLY.set(RenderSystem.getProjectionMatrix());
        // The order is projection times model-view. PROJ_ONLY is set first because PROJECTION is
        // built from it.
        PROJECTION.set(PROJ_ONLY).mul(RenderSystem.getModelViewMatrix());
        projectionCaptured = true;
    }

    /** Grava a projeção e a câmara dadas, substituindo as do frame. */
    public static void captureCamera(
        org.joml.Matrix4f projection,
        org.joml.Matrix4f position
    ) {
        PROJ_ONLY.set(projection);
        // Same layout as captureFrame: projection times the given position matrix.
        PROJECTION.set(projection).mul(position);
        projectionCaptured = true;
    }

    /** Projeção · model-view gravada. */
    public static org.joml.Matrix4f projection() {
        return PROJECTION;
    }

    /** A projeção gravada, sem a model-view. */
    public static org.joml.Matrix4f projectionOnly() {
        return PROJ_ONLY;
    }

    public static java.util.List<Batch> batches() {
        // A live view of the pool. Its contents change once reset or batch runs.
        return POOL.subList(0, used);
    }

    /** Se a projeção já foi gravada neste frame. */
    public static boolean projectionReady() {
        return projectionCaptured;
    }

    /**
     * Fronteira de frame: esvazia os batches usados (ficam no pool) e desarma a
     * projeção.
     */
    public static void reset() {
        // Only batches in use are cleared. The pool keeps its size.
        for (int i = 0; i < used; i++) POOL.get(i).sink.clear();
        used = 0;
        projectionCaptured = false;
    }

    /** Esquece as texturas cacheadas por camada. */
    public static void clearCache() {
        TEX_OF.clear();
    }
}
