/*
 * Plays body and arm animation clips on player objects through animation-library classes that are
 * looked up by reflection, so the mod still runs when the library is absent. Api is resolved once
 * when the class loads. attach creates one modifier layer per player and layer id on first use,
 * adds it to that player's animation stack and caches it in SLOTS under the player's UUID. play
 * and stop then fade clips in or out on those cached layers. Any runtime failure in them calls
 * fail, which removes every cached layer and turns off the bridge for the rest of the session.
 */
package daldelin.magic.client.dark.anim;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_742;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Изолированный доступ к библиотеке анимаций тела (playerAnimator) через рефлексию.
 *
 * <p>Классы и методы резолвятся по имени в {@link Api#tryResolve}; если библиотеки нет,
 * {@link #available()} возвращает false и тьма работает без анимаций тела. Любая ошибка во
 * время вызова переводит мост в «сломанное» состояние через {@link #fail}.
 */
@Environment(EnvType.CLIENT)
public final class DarkAnimBridge {

    /** Слой тела. */
    public static final int LAYER_BODY = 2590;
    /** Слой правой руки (или обеих при {@code __arm2}). */
    public static final int LAYER_ARM_R = 2600;
    /** Слой левой руки. */
    public static final int LAYER_ARM_L = 2601;

    private static final int[] LAYERS = {LAYER_BODY, LAYER_ARM_R, LAYER_ARM_L};

    /**
     * Runs during class initialization; null here means every public method except forget and
     * clear returns without doing anything.
     */
    private static final Api API = Api.tryResolve();
    /**
     * Only fail sets this, and nothing here sets it back to false, so one failure disables
     * animations until the game restarts.
     */
    private static volatile boolean broken; // фейл рантайма — гасим всё, не трогаем геймплей

    /**
     * The owner is held weakly so the map does not keep a player object alive; layers maps a layer
     * id to the modifier layer that attach created for that player.
     */
    @Environment(EnvType.CLIENT)
    private record Slot(WeakReference<class_742> owner, Map<Integer, Object> layers) {}

    /** Слои по игрокам; владелец хранится слабой ссылкой. */
    private static final Map<UUID, Slot> SLOTS = new ConcurrentHashMap<>();

    private DarkAnimBridge() {}

    public static boolean available() {
        return API != null && !broken;
    }

    /** Парсит JSON через {@code EmotecraftGsonCodec}, возвращает первый клип или null. */
    public static Object parse(InputStream stream) {
        if (!available()) return null;
        try {
            // Only the first decoded clip is used. A decode error is logged and returns null but
            // does not mark the bridge broken, unlike play and stop.
            Collection<?> clips = (Collection<?>) API.decode.invoke(API.codec, stream);
            return (clips == null || clips.isEmpty()) ? null : clips.iterator().next();
        } catch (Throwable t) {
            DaldelinMagicSkills.LOGGER.warn("[votivemagic] эмоция тьмы не разобрана", t);
            return null;
        }
    }

    /** Запустить клип на слое {@code layerId} с плавным подъездом. */
    public static void play(class_742 player, int layerId, Object animation, int fadeTicks) {
        if (!available() || animation == null) return;
        try {
            Object layer = attach(player, layerId);
            if (layer == null) return;
            // A fresh keyframe player is built on each call, so replaying the same parsed clip
            // starts it from the beginning.
            Object clip = API.newKeyframePlayer.newInstance(animation);
            // The fade length is clamped to at least one tick: 0 or -5 both become 1.
            Object fade = API.standardFadeIn.invoke(null, Math.max(1, fadeTicks), API.easeInOutSine);
            API.replaceWithFade.invoke(layer, fade, clip, true);
        } catch (Throwable t) {
            fail(t);
        }
    }

    /** Плавно убрать клип со слоя {@code layerId}. */
    public static void stop(class_742 player, int layerId, int fadeTicks) {
        if (!available()) return;
        Slot slot = SLOTS.get(player.method_5667());
        // stop never creates a layer; it returns if the cached slot belongs to another object with
        // the same UUID or if the owner has been collected.
        if (slot == null || slot.owner().get() != player) return;
        Object layer = slot.layers().get(layerId);
        if (layer == null) return;
        try {
            Object fade = API.standardFadeIn.invoke(null, Math.max(1, fadeTicks), API.easeInOutSine);
            // A null animation fades the layer out to nothing; the layer stays registered and
            // cached, so a later play reuses it.
            API.replaceWithFade.invoke(layer, fade, null, false);
        } catch (Throwable t) {
            fail(t);
        }
    }

    /** Убрать слои игрока и забыть его. */
    public static void forget(UUID id) {
        // The entry is removed first, so it is dropped even when the owner is gone or removing a
        // layer throws.
        Slot slot = SLOTS.remove(id);
        // This checks API rather than available() because fail sets broken before it calls forget,
        // and layers must still be removed then.
        if (slot == null || API == null) return;
        class_742 owner = slot.owner().get();
        if (owner == null) return;
        try {
            Object stack = API.getPlayerAnimLayer.invoke(null, owner);
            for (Object layer : slot.layers().values()) {
                // Exceptions are swallowed so that fail, which calls forget, cannot fail again.
                API.removeLayer.invoke(stack, layer);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void clear() {
        // Only the cache is dropped; layers already in stacks are not removed, and broken keeps
        // its value.
        SLOTS.clear();
    }

    private static Object attach(class_742 player, int layerId) throws Exception {
        UUID id = player.method_5667();
        Slot slot = SLOTS.get(id);
        // A cleared weak reference also fails this identity check, so a collected or replaced
        // owner has its old layers removed before a new slot is made.
        if (slot != null && slot.owner().get() != player) {
            forget(id); // тот же uuid, но другой объект игрока
            slot = null;
        }
        if (slot == null) {
            slot = new Slot(new WeakReference<>(player), new HashMap<>());
            SLOTS.put(id, slot);
        }
        Object layer = slot.layers().get(layerId);
        if (layer == null) {
            // A layer is created and added to the stack only on the first play for this id; after
            // that the cached instance is reused.
            Object stack = API.getPlayerAnimLayer.invoke(null, player);
            layer = API.newModifierLayer.newInstance();
            API.addAnimLayer.invoke(stack, layerId, layer);
            slot.layers().put(layerId, layer);
        }
        return layer;
    }

    private static void fail(Throwable t) {
        // Only the first failure clears the slots and logs.
        if (broken) return;
        broken = true;
        // Iterates over a copy because forget removes entries from SLOTS.
        for (UUID id : List.copyOf(SLOTS.keySet())) forget(id);
        SLOTS.clear();
        DaldelinMagicSkills.LOGGER.warn("[votivemagic] playerAnimator отказал — тьма без анимаций тела", t);
    }

    @Environment(EnvType.CLIENT)
    private static final class Api {
        final Class<?> iAnimation;
        final Method getPlayerAnimLayer, addAnimLayer, removeLayer, replaceWithFade, standardFadeIn, decode;
        final Constructor<?> newModifierLayer, newKeyframePlayer;
        final Object easeInOutSine, codec;

        private Api() throws Exception {
            // Classes are loaded without initializing them; any missing class, method, constructor
            // or field throws out of this constructor, and tryResolve catches it.
            ClassLoader cl = DarkAnimBridge.class.getClassLoader();
            this.iAnimation = Class.forName("dev.kosmx.playerAnim.api.layered.IAnimation", false, cl);
            Class<?> access = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess", false, cl);
            Class<?> stack = Class.forName("dev.kosmx.playerAnim.api.layered.AnimationStack", false, cl);
            Class<?> layer = Class.forName("dev.kosmx.playerAnim.api.layered.ModifierLayer", false, cl);
            Class<?> player = Class.forName("dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer", false, cl);
            Class<?> data = Class.forName("dev.kosmx.playerAnim.core.data.KeyframeAnimation", false, cl);
            Class<?> fade = Class.forName("dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier", false, cl);
            Class<?> ease = Class.forName("dev.kosmx.playerAnim.core.util.Ease", false, cl);
            Class<?> codec = Class.forName("dev.kosmx.playerAnim.minecraftApi.codec.EmotecraftGsonCodec", false, cl);
            this.getPlayerAnimLayer = access.getMethod("getPlayerAnimLayer", class_742.class);
            this.addAnimLayer = stack.getMethod("addAnimLayer", int.class, iAnimation);
            this.removeLayer = stack.getMethod("removeLayer", iAnimation);
            this.replaceWithFade = layer.getMethod("replaceAnimationWithFade", fade, iAnimation, boolean.class);
            this.standardFadeIn = fade.getMethod("standardFadeIn", int.class, ease);
            this.decode = codec.getMethod("decode", InputStream.class);
            this.codec = codec.getField("INSTANCE").get(null);
            this.easeInOutSine = ease.getField("INOUTSINE").get(null);
            this.newModifierLayer = layer.getConstructor();
            this.newKeyframePlayer = player.getConstructor(data);
        }

        static Api tryResolve() {
            try {
                return new Api();
            } catch (Throwable t) {
                DaldelinMagicSkills.LOGGER.info("[votivemagic] playerAnimator не найден — тьма без анимаций тела");
                return null;
            }
        }
    }
}
