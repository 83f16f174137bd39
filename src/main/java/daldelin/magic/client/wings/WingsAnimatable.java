/*
 * Picks a wing animation state for each entity on every client tick and feeds it to a single
 * shared GeckoLib animatable. The state comes from how the entity moves, whether it is off the
 * ground and a few overrides: being carried, wings growing, landing, sneaking and hovering. The
 * result is worked out once per tick per entity and cached, and the movement history behind it is
 * kept in per-UUID maps. setCurrent must be called before rendering so that frameTick and getTick
 * can use the partial tick. evict drops one entity's entries and its animation manager, while
 * clear empties all the maps at once.
 */
package daldelin.magic.client.wings;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;

import daldelin.magic.client.morph.IrisCompat;
import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.wings.light.LightWings;

@Environment(EnvType.CLIENT)
public final class WingsAnimatable implements GeoAnimatable {

    /**
     * The single shared animatable; each entity gets its own animation manager inside its cache,
     * keyed by instanceId.
     */
    public static final WingsAnimatable INSTANCE = new WingsAnimatable();

    public static final String FOLDED = "animation.wings.folded";
    public static final String REST = "animation.wings.rest";
    public static final String HOVER = "animation.wings.hover";
    public static final String FLAP = "animation.wings.flap";
    public static final String CLIMB = "animation.wings.climb";
    public static final String GLIDE = "animation.wings.glide";
    public static final String LAND = "animation.wings.land";
    public static final String GROW = "animation.wings.grow";

    private static class_1297 current;
    private static float partial;
    private static final Map<String, RawAnimation> LOOPS = new ConcurrentHashMap<>();
    private static final Map<String, RawAnimation> ONCE = new ConcurrentHashMap<>();
    private static final double CLIMB_DY = 0.15;
    private static final double DIVE_DY = 0.12;
    private static final double MOVE_HS = 0.35;

    public static final int TRANSITION_TICKS = 12;

    private static final int LAND_TICKS = 87;

    public static final String DIVE = "animation.wings.dive";

    /**
     * Pitch compensation for each state, read by defaultPitchComp; any state not listed here falls
     * back to 0.6.
     */
    private static final Map<String, Float> PITCH_COMP = Map.ofEntries(
            Map.entry(FOLDED, 0f),
            Map.entry(REST, 0f),
            Map.entry(HOVER, 0.6f),
            Map.entry(FLAP, 0.95f),
            Map.entry(CLIMB, 0.95f),
            Map.entry(GLIDE, 0.3f),
            Map.entry(LAND, 0.85f),
            Map.entry(GROW, 0f),
            Map.entry(DIVE, 0.2f));

    /**
     * Wingbeat length in ticks for the flapping states; any other state falls back to 20 in
     * flapPeriod.
     */
    private static final Map<String, Integer> FLAP_TICKS = Map.of(
            HOVER, 16,
            FLAP, 20,
            CLIMB, 20,
            LAND, 25);

    /**
     * Angel wings use the LightWings period when it is positive; otherwise, and for a null entity,
     * the period comes from FLAP_TICKS.
     */
    public static int flapPeriod(class_1297 e) {
        String st = state(e);
        if (e != null && WingsState.angel(e.method_5667())) {
            int p = LightWings.period(st);
            if (p > 0) return p;
        }
        return FLAP_TICKS.getOrDefault(st, 20);
    }

    /**
     * Each movement gate is divided by this factor while the previous state matches it and
     * multiplied by it otherwise. With CLIMB_DY 0.15 the climb gate is 0.09375 while climbing and
     * 0.24 from any other state.
     */
    private static final double HYSTERESIS = 1.6;

    private static final Map<UUID, String> LAST_STATE = new ConcurrentHashMap<>();

    /**
     * A fall or jump only counts as flight after this many ticks off the ground or a vertical
     * change of AIR_RISE from the takeoff height.
     */
    private static final int AIR_GRACE = 16;
    private static final double AIR_RISE = 1.6;
    private static final Map<UUID, Double> AIR_Y = new ConcurrentHashMap<>();

    private static final Map<UUID, Long> AIR_SINCE = new ConcurrentHashMap<>();

    private static final Map<UUID, Long> LANDED_AT = new ConcurrentHashMap<>();

    private static final Map<UUID, Long> GREW_UNTIL = new ConcurrentHashMap<>();

    /**
     * Holds a moving average of dy for each entity over DY_WINDOW_LEN ticks, in the layout that
     * newWindow builds.
     */
    private static final Map<UUID, double[]> DY_WINDOW = new ConcurrentHashMap<>();

    /**
     * Holds the tick in which the state was last computed, so that state() works it out at most
     * once per tick.
     */
    private static final Map<UUID, long[]> STATE_TICK = new ConcurrentHashMap<>();
    private static final int DY_WINDOW_LEN = 20;

    // Layout: [0] last tick, [1] ring index, [2] running sum, [3..] ring of samples.
    private static double[] newWindow(double dy, long now) {
        // The ring starts filled with the first sample, so the first average equals that sample
        // and does not have to ramp up from zero.
        double[] w = new double[3 + DY_WINDOW_LEN];
        w[0] = now;
        w[1] = 0;
        w[2] = dy * DY_WINDOW_LEN;
        Arrays.fill(w, 3, w.length, dy);
        return w;
    }

    private final EvictingCache cache = new EvictingCache(this);

    private WingsAnimatable() {
    }

    /**
     * The tick fraction stored here is what frameTick, and through it getTick and smoothComp, add
     * to the whole client tick.
     */
    public static void setCurrent(class_1297 entity, float partialTick) {
        current = entity;
        partial = partialTick;
    }

    public static class_1297 current() {
        return current;
    }

    public static double frameTick() {
        return WolfAnimatable.clientTick() + partial;
    }

    public static long instanceId(UUID id) {
        // XOR of the two UUID halves gives the long key for the cache managers, and a null id maps
        // to 0.
        return id == null ? 0 : (id.getMostSignificantBits() ^ id.getLeastSignificantBits());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 12-tick blend. Each state lists fallback clips, and play uses the
        // first one the model actually has.
        controllers.add(new AnimationController<>(this, "base", TRANSITION_TICKS, state -> {
            class_1297 e = state.getData(DataTickets.ENTITY);
            if (e == null)
                return play(state, REST, FOLDED);
            return switch (state(e)) {
                case FOLDED -> play(state, FOLDED, REST);
                case CLIMB -> play(state, CLIMB, FLAP, HOVER, REST);
                case FLAP -> play(state, FLAP, HOVER, REST);
                case GLIDE -> play(state, GLIDE, HOVER, REST);
                case DIVE -> play(state, DIVE, FOLDED, GLIDE);
                case LAND -> play(state, LAND, FOLDED, REST);
                case GROW -> play(state, GROW, REST, FOLDED);
                case HOVER -> play(state, HOVER, REST, FOLDED);
                default -> play(state, REST, FOLDED);
            };
        }));
    }

    /**
     * Works through the checks in order: carried, then the forced editor state, the per-tick
     * cache, growing, the ground or landing check, sneaking, devil hover, and last the hysteresis
     * gates. LAST_STATE always stores the computed state; the editor's forced state is only
     * returned for the local player.
     */
    public static String state(class_1297 e) {
        if (e == null) return REST;
        UUID id = e.method_5667();
        // A carried entity loses all its flight tracking, so it starts fresh when released.
        if (WingsTransport.carries(e)) {
            AIR_SINCE.remove(id);
            AIR_Y.remove(id);
            LANDED_AT.remove(id);
            DY_WINDOW.remove(id);
            STATE_TICK.remove(id);

            GREW_UNTIL.remove(id);
            return remember(id, WingsState.folded(id) ? FOLDED : REST);
        }

        String forced = WingsEditor.forcedState();
        boolean mine = forced != null
                && e == class_310.method_1551().field_1724;

        long now = WolfAnimatable.clientTick();
        long[] stamp = STATE_TICK.get(id);
        String cached = LAST_STATE.get(id);
        // A second call in the same tick returns the cached result, which keeps the dy window from
        // being pushed twice.
        if (cached != null && stamp != null && stamp[0] == now)
            return mine ? forced : cached;

        STATE_TICK.computeIfAbsent(id, k -> new long[1])[0] = now;
        double dy = e.method_23318() - e.field_6036;
        double vx = e.method_23317() - e.field_6014;
        double vz = e.method_23321() - e.field_5969;
        double hs = Math.sqrt(vx * vx + vz * vz);

        if (WingsState.expanding(id)) {
            // Growing holds GROW for TRANSITION_TICKS after expansion ends, so the grow clip can
            // blend out.
            GREW_UNTIL.put(id, now + TRANSITION_TICKS);
            return override(id, GROW, mine, forced);
        }
        Long grewUntil = GREW_UNTIL.get(id);
        if (grewUntil != null) {
            if (now < grewUntil)
                return override(id, GROW, mine, forced);
            GREW_UNTIL.remove(id);
        }

        // Later gates use the 20-tick average dy, not this tick's raw change, so single-tick
        // jitter is smoothed out.
        dy = pushWindow(id, dy, now);

        if (!trackAir(id, e, now)) {
            Long landed = LANDED_AT.get(id);
            // Moving sideways faster than DIVE_DY (0.12) cancels the landing pose right away;
            // otherwise LAND lasts LAND_TICKS (87) after touchdown.
            if (landed != null && hs > DIVE_DY) {
                LANDED_AT.remove(id);
                landed = null;
            }
            if (landed != null && (now - landed) < LAND_TICKS)
                return override(id, LAND, mine, forced);
            return override(id, WingsState.folded(id) ? FOLDED : REST, mine, forced);
        }
        if (sneaking(e))
            return override(id, DIVE, mine, forced);
        if (WingsState.devil(id) && e == class_310.method_1551().field_1724
                && WingsFlight.hovering())
            return override(id, HOVER, mine, forced);
        // Gates widen or narrow depending on the previous state to avoid flicker.
        String prev = LAST_STATE.get(id);
        double climbGate = CLIMB.equals(prev) ? CLIMB_DY / HYSTERESIS : CLIMB_DY * HYSTERESIS;
        double diveGate = GLIDE.equals(prev) ? DIVE_DY / HYSTERESIS : DIVE_DY * HYSTERESIS;
        double moveGate = FLAP.equals(prev) ? MOVE_HS / HYSTERESIS : MOVE_HS * HYSTERESIS;
        // The checks run in order: climb, then glide, then flap. With no previous match, an
        // average dy of 0.2 is below the 0.24 climb gate, and a dy of -0.1 is not below -0.192, so
        // neither climb nor glide applies.
        if (dy > climbGate) return override(id, CLIMB, mine, forced);
        if (dy < -diveGate) return override(id, GLIDE, mine, forced);
        if (hs > moveGate) return override(id, FLAP, mine, forced);
        return override(id, HOVER, mine, forced);
    }

    private static boolean sneaking(class_1297 e) {
        class_310 mc = class_310.method_1551();
        if (e == mc.field_1724)
            return (WingsControls.read(mc, mc.field_1724) & WingsControls.SNEAK) != 0;
        return e.method_5715();
    }

    /**
     * Replaces the oldest sample and updates the running sum instead of re-adding all of them. For
     * example, in a window of twenty zeros, a new dy of 1.0 gives a sum of 1 and returns 0.05.
     */
    private static double pushWindow(UUID id, double dy, long now) {
        double[] slot = DY_WINDOW.computeIfAbsent(id, k -> newWindow(dy, now));
        if ((long) slot[0] != now) {
            slot[0] = now;
            int idx = (int) slot[1];
            slot[2] += dy - slot[3 + idx];
            slot[3 + idx] = dy;
            slot[1] = (idx + 1) % DY_WINDOW_LEN;
        }
        return slot[2] / DY_WINDOW_LEN;
    }

    private static String remember(UUID id, String s) {
        LAST_STATE.put(id, s);
        return s;
    }

    /**
     * Drops the tick stamp so that the next state() call recomputes, and cancels any landing pose
     * that is still pending.
     */
    static void foldChanged(UUID id) {
        if (id == null) return;
        STATE_TICK.remove(id);
        LANDED_AT.remove(id);
    }

    private static String override(UUID id, String computed, boolean mine, String forced) {
        remember(id, computed);
        return mine ? forced : computed;
    }

    public static float defaultPitchComp(String state) {
        return PITCH_COMP.getOrDefault(state, 0.6f);
    }

    private static final Map<UUID, float[]> COMP_SMOOTH = new ConcurrentHashMap<>();

    private static final float COMP_TAU = 4.5f;

    /**
     * Eases toward the target exponentially with a time constant of COMP_TAU frames of tick time.
     * With dt = 4.5, the value covers 1 - e^-1, or about 63%, of the gap. dt is clamped to 0..20
     * so that pauses cannot overshoot.
     */
    public static float smoothComp(class_1297 e, float target) {
        if (e == null || !Float.isFinite(target)) return 0f;
        float[] slot = COMP_SMOOTH.get(e.method_5667());
        // During the shadow pass the value is returned without being advanced, so a second render
        // pass in the same frame does not smooth it twice.
        if (IrisCompat.renderingShadowPass())
            return slot != null ? slot[0] : 0f;
        float now = (float) frameTick();
        if (slot == null) {
            slot = new float[]{target, now};
            COMP_SMOOTH.put(e.method_5667(), slot);
        }
        float dt = Math.max(0f, Math.min(20f, now - slot[1]));
        slot[1] = now;
        slot[0] += (target - slot[0]) * (1f - (float) Math.exp(-dt / COMP_TAU));
        return slot[0];
    }

    public static float pitchComp(class_1297 e) {
        String state = state(e);
        Float edited = WingsEditor.compOverride(state);
        return edited != null ? edited : defaultPitchComp(state);
    }

    private static boolean trackAir(UUID id, class_1297 e, long now) {
        // While the local player is flying through WingsFlight, the entity counts as airborne at
        // once and the takeoff tick and height are only set if absent.
        if (e == class_310.method_1551().field_1724 && WingsFlight.flying()) {
            AIR_SINCE.putIfAbsent(id, now);
            AIR_Y.putIfAbsent(id, e.method_23318());
            return true;
        }
        if (!e.method_24828()) {
            // The takeoff tick and height are written only on the first tick off the ground, so
            // later ticks measure from the same starting point.
            if (AIR_SINCE.putIfAbsent(id, now) == null) AIR_Y.put(id, e.method_23318());
            Long since = AIR_SINCE.get(id);
            Double from = AIR_Y.get(id);
            boolean longEnough = since != null && now - since >= AIR_GRACE;
            boolean farEnough = from != null && Math.abs(e.method_23318() - from) >= AIR_RISE;
            return longEnough || farEnough;
        }
        Long since = AIR_SINCE.remove(id);
        Double from = AIR_Y.remove(id);
        // Touchdown starts LAND only if the airborne stint met the grace time or height test;
        // small hops just fold or rest the wings.
        boolean wasFlying = since != null && (now - since >= AIR_GRACE
                || (from != null && Math.abs(e.method_23318() - from) >= AIR_RISE));
        if (wasFlying) LANDED_AT.put(id, now);
        return false;
    }

    private static PlayState play(AnimationState<WingsAnimatable> state, String... chain) {
        for (String name : chain) {
            if (WingsGeoModel.hasClip(name)) {
                // GROW and LAND play once and hold their last frame; every other clip loops.
                // RawAnimation objects are built once per name and reused.
                boolean once = GROW.equals(name) || LAND.equals(name);
                state.setAnimation(once ? ONCE.computeIfAbsent(name, n -> RawAnimation.begin().thenPlayAndHold(n))
                        : LOOPS.computeIfAbsent(name, n -> RawAnimation.begin().thenLoop(n)));
                return PlayState.CONTINUE;
            }
        }
        // STOP is returned only when the model has none of the listed clips.
        return PlayState.STOP;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object entity) {
        // The entity argument is ignored, so every instance runs on the same frame clock.
        return frameTick();
    }

    public static void evict(UUID id) {
        if (id == null) return;
        AIR_SINCE.remove(id);
        LANDED_AT.remove(id);
        LAST_STATE.remove(id);
        COMP_SMOOTH.remove(id);
        DY_WINDOW.remove(id);
        STATE_TICK.remove(id);
        AIR_Y.remove(id);
        GREW_UNTIL.remove(id);
        INSTANCE.cache.evict(instanceId(id));
    }

    public static void clear() {
        AIR_SINCE.clear();
        LANDED_AT.clear();
        LAST_STATE.clear();
        COMP_SMOOTH.clear();
        DY_WINDOW.clear();
        STATE_TICK.clear();
        AIR_Y.clear();
        GREW_UNTIL.clear();
        // Unlike evict, this leaves the cache's animation managers in place and also resets the
        // current entity.
        current = null;
    }

    @Environment(EnvType.CLIENT)
    private static final class EvictingCache extends SingletonAnimatableInstanceCache {
        EvictingCache(GeoAnimatable animatable) {
            super(animatable);
        }

        void evict(long instanceId) {
            // Removing the manager makes GeckoLib build a fresh controller state the next time
            // this instance id is animated.
            managers.remove(instanceId);
        }
    }
}
