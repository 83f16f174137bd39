package daldelin.magic.client.wings;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_742;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Optional bridge to <b>playerAnimator</b>: plays an Emotecraft-format pose over a player through a
 * {@code ModifierLayer} of its own. Reflective so the mod still loads when playerAnimator is absent, and any
 * failure disables the bridge for the session (wings keep flying without a pose).
 */
@Environment(EnvType.CLIENT)
public final class PlayerAnimBridge {

    /** Priority of the wings' layer in the player's animation stack. */
    private static final int PRIORITY = 2500;
    /** Per-tick change of the arm weight. */
    private static final float ARM_BLEND_STEP = 0.25F;

    /** Null when playerAnimator is missing — graceful no-op. */
    private static final Api API = Api.tryResolve();
    /** Set true after a failure so the broken API isn't used again. No retry/spam. */
    private static volatile boolean broken;

    /** Per-player layer slot; the owner is held weakly. */
    @Environment(EnvType.CLIENT)
    private record Slot(WeakReference<class_742> owner, Object layer) {
    }

    /**
     * Keyed by player UUID; at most one layer per player lives here, attached at PRIORITY.
     */
    private static final Map<UUID, Slot> SLOTS = new ConcurrentHashMap<>();

    private PlayerAnimBridge() {
    }

    public static boolean available() {
        return API != null && !broken;
    }

    /**
     * Parses an Emotecraft {@code .animation.json} via {@code EmotecraftGsonCodec.decode(InputStream)}.
     * Returns the first animation in the stream, or null on any failure.
     */
    public static Object parse(InputStream stream) {
        if (!available()) return null;
        try {
            Collection<?> animations = (Collection<?>) API.decode.invoke(API.codec, stream);
            // An empty or null result counts as "nothing to play", not as a failure, so it does
            // not disable the bridge.
            if (animations == null || animations.isEmpty()) return null;
            return animations.iterator().next();
        } catch (Throwable t) {
            // Parse errors are only logged; unlike play and stop they never mark the bridge
            // broken.
            DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] поза крыльев не разобрана", t);
            return null;
        }
    }

    /** Plays {@code animation} on {@code player} from its start, crossfading in over {@code fadeTicks}. */
    public static void play(class_742 player, Object animation, int fadeTicks) {
        play(player, animation, fadeTicks, 0);
    }

    /**
     * The loop length of {@code animation} in ticks: for an infinite animation, the window
     * {@code returnToTick..endTick}. 0 when it isn't infinite or on any failure. Reflective on the keyframe fields.
     */
    public static int loopLength(Object animation) {
        if (!available() || animation == null) return 0;
        try {
            // Only infinite animations have a loop window; finite ones report 0 even though they
            // have an end tick.
            if (!API.isInfinite.getBoolean(animation)) return 0;
            int end = API.endTick.getInt(animation);
            int ret = API.returnToTick.getInt(animation);
            // The loop is inclusive at both ends: returnToTick 10 and endTick 29 give 20 ticks. A
            // return tick past the end yields 0 instead of a negative length.
            return Math.max(0, end - ret + 1);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Plays from tick {@code startTick} (via {@code KeyframeAnimationPlayer(anim, tick)} when available) with
     * the arm mask applied, crossfading in over {@code fadeTicks}.
     */
    public static void play(class_742 player, Object animation, int fadeTicks, int startTick) {
        if (!available() || animation == null) return;
        try {
            Object layer = attach(player);
            if (layer == null) return;
            // A start tick of 0 or less, or a library without the two-argument constructor, starts
            // the clip from its beginning.
            Object keyframePlayer = (startTick > 0 && API.newKeyframePlayerAt != null)
                    ? API.newKeyframePlayerAt.newInstance(animation, startTick)
                    : API.newKeyframePlayer.newInstance(animation);
            // The keyframe player is wrapped so the arm bones yield to vanilla while the player uses an item or
            // swings; every other bone follows the animation.
            Object shaped = Proxy.newProxyInstance(
                    PlayerAnimBridge.class.getClassLoader(), new Class[]{API.iAnimation},
                    new ArmMask(player, keyframePlayer));
            // The fade length is clamped to at least one tick, so 0 or negative input still
            // crossfades instead of passing an invalid duration.
            Object fade = API.standardFadeIn.invoke(null, Math.max(1, fadeTicks), API.easeInOutSine);
            // The layer stays attached between plays; each call swaps the animation inside the
            // same layer rather than stacking new layers.
            API.replaceWithFade.invoke(layer, fade, shaped, true);
        } catch (Throwable t) {
            fail(t);
        }
    }

    /** Crossfades the wings' pose out (fades to null). */
    public static void stop(class_742 player, int fadeTicks) {
        if (!available()) return;
        Slot slot = SLOTS.get(player.method_5667());
        // A slot whose weak owner is gone or belongs to another player instance under the same
        // UUID is ignored; that player's old layer is not faded.
        if (slot == null || slot.owner().get() != player) return;
        try {
            Object fade = API.standardFadeIn.invoke(null, Math.max(1, fadeTicks), API.easeInOutSine);
            // Fading to null leaves the empty layer in the stack for a later play to reuse.
            API.replaceWithFade.invoke(slot.layer(), fade, null, false);
        } catch (Throwable t) {
            fail(t);
        }
    }

    /** Removes the layer slot for a player and its layer from the player's stack. */
    public static void forget(UUID id) {
        Slot slot = SLOTS.remove(id);
        // Runs even after the bridge is marked broken, so fail can still detach existing layers;
        // only a missing API skips removal.
        if (slot == null || API == null) return;
        class_742 owner = slot.owner().get();
        // Once the owner is collected its stack went with it, so dropping the slot is all that
        // remains.
        if (owner == null) return;
        try {
            Object stack = API.getPlayerAnimLayer.invoke(null, owner);
            API.removeLayer.invoke(stack, slot.layer());
        } catch (Throwable ignored) {
        }
    }

    /** Wipes the per-player layer slots without touching the API. */
    public static void clear() {
        SLOTS.clear();
    }

    private static Object attach(class_742 player) throws Exception {
        Slot slot = SLOTS.get(player.method_5667());
        // The UUID is matched against the exact player object because a respawned or reloaded
        // player shares the UUID but has a fresh stack.
        if (slot != null && slot.owner().get() == player) return slot.layer();
        // The stale layer is removed from the old owner's stack before a new one is added, so two
        // wing layers never coexist for one UUID.
        if (slot != null) forget(player.method_5667());
        Object stack = API.getPlayerAnimLayer.invoke(null, player);
        Object layer = API.newModifierLayer.newInstance();
        API.addAnimLayer.invoke(stack, PRIORITY, layer);
        // Only the weak reference is stored, so the map never keeps a despawned player alive;
        // entries are dropped by forget, clear or fail.
        SLOTS.put(player.method_5667(), new Slot(new WeakReference<>(player), layer));
        return layer;
    }

    /** A pose failure: log once, stop posing for the rest of the session (wings keep flying). */
    private static void fail(Throwable t) {
        // The flag is set before cleanup, so a failure raised while forgetting layers cannot
        // recurse or log twice.
        if (broken) return;
        broken = true;
        // Keys are copied first because forget removes entries from the map during iteration.
        for (UUID id : List.copyOf(SLOTS.keySet())) forget(id);
        // Clears any slot added concurrently while the loop ran.
        SLOTS.clear();
        DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] playerAnimator отказал — крылья летят без позы", t);
    }

    /**
     * Wraps the wings' keyframe pose so the <b>arms</b> blend toward the vanilla pose while the player uses an
     * item or swings, and back to the clip pose otherwise. {@code tick} updates the blend; all other bones
     * follow the clip.
     */
    @Environment(EnvType.CLIENT)
    private static final class ArmMask implements InvocationHandler {

        private final WeakReference<class_742> owner;
        private final Object clip;
        /** The arm weight this tick (1 = clip pose … 0 = vanilla pose). */
        private float weight = 1F;

        ArmMask(class_742 player, Object clip) {
            this.owner = new WeakReference<>(player);
            this.clip = clip;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] a) throws Throwable {
            switch (method.getName()) {
                case "equals" -> {
                    // Identity semantics for the proxy itself, so the layer stack can find and
                    // remove this exact instance rather than asking the clip.
                    return proxy == a[0];
                }
                case "hashCode" -> {
                    return System.identityHashCode(proxy);
                }
                case "toString" -> {
                    return "DaldelinWingsPose";
                }
                // No break follows: after updating the weight, control falls out of the switch to
                // the final delegation, so the clip still receives its tick. Adding a return here
                // would freeze the clip pose.
                case "tick" -> {
                    class_742 player = owner.get();
                    if (player == null) return null;
                    // While the player uses an item or swings, vanilla owns the arms; the weight eases toward
                    // the target each tick, then the tick is passed on to the clip.
                    boolean busy = player.method_6115() || player.field_6251 > 0F;
                    float target = busy ? 0F : 1F;
                    // With a step of 0.25 the arms take four ticks to go fully from clip to
                    // vanilla (1 → 0.75 → 0.5 → 0.25 → 0) and four to come back; the clamp keeps
                    // the weight inside 0..1.
                    weight = target > weight
                            ? Math.min(target, weight + ARM_BLEND_STEP)
                            : Math.max(target, weight - ARM_BLEND_STEP);
                }
                case "get3DTransform" -> {
                    // The clip is always queried first, even for arms at full vanilla weight, so
                    // the clip sees every bone request whatever the mask decides.
                    Object poseFromAnim = method.invoke(clip, a);
                    String bone = (String) a[0];
                    if (weight >= 1F || !("rightArm".equals(bone) || "leftArm".equals(bone))) {
                        return poseFromAnim;
                    }
                    // The fourth argument is taken as the incoming vanilla transform; the
                    // cast-free use relies on it being a Vec3f like the clip's result.
                    Object vanilla = a[3]; // the vanilla pose we were handed
                    // At weight 0.5 a vanilla x of 0 and a clip x of 2 give 0 + (2 − 0)·0.5 = 1.
                    // The end points skip the reflective lerp entirely.
                    return weight <= 0F ? vanilla : API.lerp(vanilla, poseFromAnim, weight);
                }
            }
            return method.invoke(clip, a); // every other IAnimation member delegates straight to the clip
        }
    }

    /**
     * Reflective bundle of the playerAnimator hooks we use. Resolved once on the client; if anything is missing
     * the whole bridge is off (null {@code API}).
     */
    @Environment(EnvType.CLIENT)
    private static final class Api {
        /**
         * Every handle below is required; any missing class, member or field makes the constructor
         * throw and turns the whole bridge off.
         */
        private final Class<?> iAnimation;
        private final Method getPlayerAnimLayer;
        private final Method addAnimLayer;
        private final Method removeLayer;
        private final Method replaceWithFade;
        private final Method standardFadeIn;
        private final Method decode;
        private final Method vecX, vecY, vecZ;
        private final Constructor<?> newModifierLayer;
        private final Constructor<?> newKeyframePlayer;
        private final Constructor<?> newKeyframePlayerAt; // KeyframeAnimationPlayer(anim, int startTick), or null
        private final Constructor<?> newVec3f;
        private final Field endTick, returnToTick, isInfinite; // KeyframeAnimation data fields
        private final Object easeInOutSine;
        private final Object codec;

        private Api() throws Exception {
            ClassLoader cl = PlayerAnimBridge.class.getClassLoader();
            // Classes are loaded without initialising them, so resolving the bridge runs none of
            // the library's static setup.
            this.iAnimation = Class.forName("dev.kosmx.playerAnim.api.layered.IAnimation", false, cl);
            Class<?> access = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess", false, cl);
            Class<?> stack = Class.forName("dev.kosmx.playerAnim.api.layered.AnimationStack", false, cl);
            Class<?> modifierLayer = Class.forName("dev.kosmx.playerAnim.api.layered.ModifierLayer", false, cl);
            Class<?> keyframePlayer = Class.forName(
                    "dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer", false, cl);
            Class<?> keyframeAnim = Class.forName(
                    "dev.kosmx.playerAnim.core.data.KeyframeAnimation", false, cl);
            Class<?> fade = Class.forName(
                    "dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier", false, cl);
            Class<?> ease = Class.forName("dev.kosmx.playerAnim.core.util.Ease", false, cl);
            Class<?> codecClass = Class.forName(
                    "dev.kosmx.playerAnim.minecraftApi.codec.EmotecraftGsonCodec", false, cl);

            Class<?> vec3f = Class.forName("dev.kosmx.playerAnim.core.util.Vec3f", false, cl);

            this.getPlayerAnimLayer = access.getMethod("getPlayerAnimLayer", class_742.class);
            this.addAnimLayer = stack.getMethod("addAnimLayer", int.class, iAnimation);
            this.removeLayer = stack.getMethod("removeLayer", iAnimation);
            this.replaceWithFade = modifierLayer.getMethod(
                    "replaceAnimationWithFade", fade, iAnimation, boolean.class);
            this.standardFadeIn = fade.getMethod("standardFadeIn", int.class, ease);
            this.decode = codecClass.getMethod("decode", InputStream.class);
            this.codec = codecClass.getField("INSTANCE").get(null);
            this.easeInOutSine = ease.getField("INOUTSINE").get(null);
            this.newModifierLayer = modifierLayer.getConstructor();
            this.newKeyframePlayer = keyframePlayer.getConstructor(keyframeAnim);
            // The only optional member: its absence falls back to the one-argument constructor
            // instead of disabling the bridge.
            Constructor<?> at; // optional: (anim, startTick)
            try {
                at = keyframePlayer.getConstructor(keyframeAnim, int.class);
            } catch (NoSuchMethodException ignored) {
                at = null;
            }
            this.newKeyframePlayerAt = at;
            this.endTick = keyframeAnim.getField("endTick");
            this.returnToTick = keyframeAnim.getField("returnToTick");
            this.isInfinite = keyframeAnim.getField("isInfinite");

            this.newVec3f = vec3f.getConstructor(float.class, float.class, float.class);
            this.vecX = vec3f.getMethod("getX");
            this.vecY = vec3f.getMethod("getY");
            this.vecZ = vec3f.getMethod("getZ");
        }

        /**
         * Linear blend of two {@code Vec3f}: {@code from + (to − from)·f} per axis.
         * {@code f} is 1 (= {@code to}, the clip pose) … 0 (= {@code from}, the vanilla pose).
         */
        private Object lerp(Object from, Object to, float f) throws Exception {
            float x = mix(vecX, from, to, f);
            float y = mix(vecY, from, to, f);
            float z = mix(vecZ, from, to, f);
            return newVec3f.newInstance(x, y, z);
        }

        private float mix(Method get, Object from, Object to, float f) throws Exception {
            float a = ((Number) get.invoke(from)).floatValue();
            float b = ((Number) get.invoke(to)).floatValue();
            return a + (b - a) * f;
        }

        /**
         * Called once from the static initialiser; any Throwable, including linkage errors from a
         * mismatched library, leaves API null for the session.
         */
        static Api tryResolve() {
            try {
                return new Api();
            } catch (Throwable t) {
                DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] playerAnimator не найден — крылья без позы игрока");
                return null;
            }
        }
    }
}
