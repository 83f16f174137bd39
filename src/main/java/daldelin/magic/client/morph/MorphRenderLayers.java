/*
 * Builds and caches custom render layers per texture for three effects: human dissolve, wolf
 * reveal and wing reveal. Each layer's shader supplier first pushes the current uniforms from
 * MorphShaders and then returns the program, so the layer uses the latest amounts each time it is
 * set up. Layers are created through RenderLayerInvoker and kept in concurrent maps keyed by
 * texture id, giving one layer per texture per effect.
 */
package daldelin.magic.client.morph;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

import daldelin.magic.client.mixin.RenderLayerInvoker;

@Environment(EnvType.CLIENT)
public final class MorphRenderLayers {
    private MorphRenderLayers() {}

    /**
     * The supplier runs when the layer's shader phase is applied. It can return null if
     * MorphShaders has not loaded the program yet.
     */
    private static final class_4668.class_5942 HUMAN_PROGRAM = new class_4668.class_5942(() -> {
        MorphShaders.pushHuman();
        return MorphShaders.dissolveProgram();
    });

    private static final class_4668.class_5942 WOLF_PROGRAM = new class_4668.class_5942(() -> {
        MorphShaders.pushWolf();
        return MorphShaders.revealProgram();
    });

    /**
     * The wing layer has its own program but uses the same reveal mode (1) as the wolf layer.
     */
    private static final class_4668.class_5942 WING_PROGRAM = new class_4668.class_5942(() -> {
        MorphShaders.pushWing();
        return MorphShaders.wingProgram();
    });

    /**
     * Every layer uses the entity vertex format in quad mode with a 1536-byte buffer.
     */
    private static class_1921 build(String name, class_2960 texture, class_4668.class_5942 program) {
        // The texture is sampled without blur or mipmapping. The other fixed render states are
        // shared by all three effects.
        class_1921.class_4688 params = class_1921.class_4688.method_23598()
                .method_34578(program)
                .method_34577(new class_4668.class_4683(texture, false, false))
                .method_23615(class_4668.field_21370)
                .method_23603(class_4668.field_21345)
                .method_23608(class_4668.field_21383)
                .method_23611(class_4668.field_21385)
                .method_23617(true);
        // Each effect uses a single name for all its layers, so different textures yield distinct
        // layer objects with the same name.
        return RenderLayerInvoker.votivemagic$of(
                name,
                class_290.field_1580,
                class_293.class_5596.field_27382,
                1536,
                params
        );
    }

    /**
     * computeIfAbsent on a ConcurrentHashMap builds each layer at most once per texture, even with
     * concurrent lookups.
     */
    private static final Map<class_2960, class_1921> HUMAN_CACHE = new ConcurrentHashMap<>();
    private static final Map<class_2960, class_1921> WOLF_CACHE = new ConcurrentHashMap<>();

    /**
     * The builder functions are held in fields, so every lookup passes the same function object.
     */
    private static final Function<class_2960, class_1921> HUMAN_FN =
            tex -> build("votivemagic_human_dissolve", tex, HUMAN_PROGRAM);
    private static final Function<class_2960, class_1921> WOLF_FN =
            tex -> build("votivemagic_wolf_reveal", tex, WOLF_PROGRAM);

    /**
     * Returns the cached dissolve layer for this skin, building it on first request.
     */
    public static class_1921 human(class_2960 skin) {
        return HUMAN_CACHE.computeIfAbsent(skin, HUMAN_FN);
    }

    private static final Map<class_2960, class_1921> WING_CACHE = new ConcurrentHashMap<>();
    private static final Function<class_2960, class_1921> WING_FN =
            tex -> build("votivemagic_wing_reveal", tex, WING_PROGRAM);

    /**
     * Returns the cached wing layer for this texture, building it on first request.
     */
    public static class_1921 wings(class_2960 texture) {
        return WING_CACHE.computeIfAbsent(texture, WING_FN);
    }

    /**
     * Returns the cached wolf reveal layer for this texture, building it on first request.
     */
    public static class_1921 wolf(class_2960 texture) {
        return WOLF_CACHE.computeIfAbsent(texture, WOLF_FN);
    }
}
