/*
 * Stand-in for net.minecraft.client.render.entity.EntityRenderDispatcher (class). Keeps one PlayerEntityRenderer per player
 * model type ("default", "slim"), built on reload; Fabric's feature-renderer event fires for each right after it is built.
 * For the host, render records the entities drawn with the stack moved from their position (OFFSETS): by their
 * renderer's position offset, or left moved by its render.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

public class class_898 {
    /** modelRenderers, by skin model type */
    private final Map<String, class_897<? extends class_1657>> modelRenderers = new LinkedHashMap<>();

    /** The entities drawn with the stack moved from their position (host side): the move in blocks. */
    public static final java.util.List<Offset> OFFSETS = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    public record Offset(class_1297 entity, float x, float y, float z) {}

    public class_898() {}

    /** reload: (re)builds the player renderers. */
    public void method_14491(class_3300 manager) {
        modelRenderers.clear();
        class_5617.class_5618 ctx = new class_5617.class_5618(this);
        modelRenderers.put("default", build(c -> new class_1007(c, false), ctx));
        modelRenderers.put("slim", build(c -> new class_1007(c, true), ctx));
    }

    private static class_1007 build(class_5617<class_742> factory, class_5617.class_5618 ctx) {
        class_1007 renderer = (class_1007) factory.create(ctx);
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(class_1299.field_6097, renderer,
                new LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper() {
                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public <E extends class_1309> void register(class_3887<E, ? extends class_583<E>> featureRenderer) {
                        renderer.method_4046((class_3887) featureRenderer);
                    }
                }, ctx);
        return renderer;
    }

    /** getRenderer: the player renderer for players (skin model types have no stand-in, so "default"); null for other entities. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        // Builds the renderers on first lookup if reload never ran; vanilla builds them only in
        // reload.
        if (modelRenderers.isEmpty()) method_14491(null);
        if (entity instanceof class_742) return (class_897<? super T>) modelRenderers.get("default");
        return null;
    }

    /** render(entity, x, y, z, yaw, tickDelta, matrices, vertexConsumers, light): mixin target; x/y/z are camera-relative. */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                   class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null) return;
        class_243 offset = renderer.getPositionOffset(entity, tickDelta);
        matrices.method_22903();
        matrices.method_22904(x + offset.field_1352, y + offset.field_1351, z + offset.field_1350);
        // Vanilla also draws the shadow, fire and hitbox around this call; this stub draws the
        // entity alone.
        renderer.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        org.joml.Vector3f t = matrices.method_23760().method_23761().getTranslation(new org.joml.Vector3f());
        float mx = t.x - (float) x, my = t.y - (float) y, mz = t.z - (float) z;
        if (Math.abs(mx) + Math.abs(my) + Math.abs(mz) > 1e-3f && OFFSETS.size() < 4096) OFFSETS.add(new Offset(entity, mx, my, mz));
        matrices.method_22909();
    }
}
