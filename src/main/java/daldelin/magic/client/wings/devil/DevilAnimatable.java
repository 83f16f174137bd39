package daldelin.magic.client.wings.devil;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;

import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsState;

/**
 * GeckoLib animatable for the devil wings, as three instances with their own geo and animation files.
 *
 * <ul>
 *   <li>{@link #BODY} — the wings rig ({@code devil_body.geo.json}).</li>
 *   <li>{@link #HEAD} — the horn model ({@code devil_head.geo.json}).</li>
 *   <li>{@link #HEAD_ALT} — the second horn variant ({@code devil_head_alt.geo.json},
 *       {@code devil_horns_alt.png} and {@code devil_head_alt.animation.json}).</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class DevilAnimatable implements GeoAnimatable {

    /**
     * Body instance: wings geo and the 12-tick blended "base" controller; one shared animatable
     * whose per-player managers are keyed by instanceId.
     */
    public static final DevilAnimatable BODY = new DevilAnimatable(false, false);
    public static final DevilAnimatable HEAD = new DevilAnimatable(true, false);
    /** The second horn variant — distinct files so its caches cannot collide with {@link #HEAD}'s. */
    public static final DevilAnimatable HEAD_ALT = new DevilAnimatable(true, true);

    /**
     * Prefix of every clip name; play() and the hasClip checks prepend it, so "fly" is looked up
     * as "animation.devil.fly".
     */
    private static final String CLIP_PREFIX = "animation.devil.";

    // Entity and partial tick staged for the next render; the controllers read them through current().
    private static class_1297 current;
    /**
     * Static, so all three instances and every player share the last staged value; setCurrent must
     * run before each entity's render.
     */
    private static float partial;

    // Built animations per clip key, bounded by the animation files' clip count.
    private static final Map<String, RawAnimation> LOOPS = new ConcurrentHashMap<>();
    /**
     * Play-and-hold clips (grow and land), kept apart from LOOPS because the same key would
     * otherwise map to a looping build.
     */
    private static final Map<String, RawAnimation> ONCE = new ConcurrentHashMap<>();
    /**
     * fly_start connectors keyed by destination loop name; shared by all players since the clip
     * names are the same.
     */
    private static final Map<String, RawAnimation> TAKEOFF = new ConcurrentHashMap<>();
    // Connectors: play the transition clip once, then loop the destination clip.
    private static final RawAnimation FOLD_SEQ = DevilAnimationSequences.followedByLoop("fold", "fold_idle");
    private static final RawAnimation UNFOLD_SEQ = DevilAnimationSequences.followedByLoop("unfold", "idle");

    // Cross-frame instance state, pruned by evict().
    private static final Map<UUID, Boolean> WAS_AIR = new ConcurrentHashMap<>();
    /**
     * Destination loop of a pending takeoff; set only on a grounded-to-air edge and dropped once
     * the state leaves that loop.
     */
    private static final Map<UUID, String> CHAIN = new ConcurrentHashMap<>();
    /**
     * Folded flag from the previous frame; null means this player has not been seen yet, which is
     * how FOLD_DIRECT is detected.
     */
    private static final Map<UUID, Boolean> WAS_FOLD = new ConcurrentHashMap<>();
    // Players first seen already folded; they hold fold_idle without the fold connector.
    private static final Set<UUID> FOLD_DIRECT = ConcurrentHashMap.newKeySet();
    // An unfold connector (fold → idle) is in flight.
    private static final Set<UUID> UNFOLDING = ConcurrentHashMap.newKeySet();

    /**
     * True for the HEAD/HEAD_ALT instances, false for the BODY instance. The wings and the
     * horns are separate geo and animation files; this flag is how {@link DevilGeoModel} returns
     * the right ones. The two head instances are told apart by {@link #isAlternate}.
     */
    private final boolean head;

    /** HEAD_ALT only: serve the alternate horn geo/texture/animation triple. */
    private final boolean alternate;

    // Evictable, per-instance cache.
    private final EvictingCache cache = new EvictingCache(this);

    private DevilAnimatable(boolean head, boolean alternate) {
        this.head = head;
        this.alternate = alternate;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public boolean isHead() {
        return head;
    }

    /** Stages the entity and partial tick read by the model and the controllers on the next render. */
    public static void setCurrent(class_1297 entity, float partialTick) {
        current = entity;
        partial = partialTick;
    }

    /** The entity staged by {@link #setCurrent} (null after {@link #clear}). */
    public static class_1297 current() {
        return current;
    }

    /**
     * The client's render-frame tick: {@link WolfAnimatable#clientTick()} plus the staged
     * {@link #partial}, so the animation clock advances smoothly every frame instead of stepping
     * with the 20Hz game ticks.
     */
    public static double frameTick() {
        return WolfAnimatable.clientTick() + partial;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Horns use their own controller with no transition; the body blends over 12 ticks.
        controllers.add(head
                ? new DevilHornController<>(this, this::predicate)
                : new AnimationController(this, "base", WingsAnimatable.TRANSITION_TICKS, this::predicate));
    }

    private PlayState predicate(AnimationState<DevilAnimatable> state) {
        class_1297 e = state.getData(DataTickets.ENTITY);
        if (e == null) {
            // No entity context (e.g. a GUI render): hold the static pose.
            return play(state, "static", false);
        }
        // Grow overrides every other wings state, for the body and the horns alike.
        boolean appearing = WingsState.expanding(e.method_5667());
        if (head) {
            // Horns play the spawn clip from the wings' grow time, or else from the horn spawn time;
            // a negative elapsed time means no spawn is running.
            double elapsed = appearing
                    ? WingsState.growElapsed(e.method_5667(), partial)
                    : DevilHornState.spawnElapsed(e.method_5667(), frameTick());
            // Zero elapsed counts as a running spawn; only a negative value falls back to the
            // static pose.
            boolean hornSpawn = elapsed >= 0.0;
            ((DevilHornController<?>) state.getController()).elapsed(hornSpawn ? elapsed : 0.0);
            // Forced to 0 every frame so no blend runs into or out of the spawn clip.
            state.getController().transitionLength(0);
            return hornSpawn ? play(state, "spawn", true) : play(state, "static", false);
        }
        String st = appearing ? "animation.wings.grow" : WingsAnimatable.state(e);
        // Grow snaps in without blending so the spawn clip starts from its first frame.
        state.getController().transitionLength(
                "animation.wings.grow".equals(st) ? 0 : WingsAnimatable.TRANSITION_TICKS);
        String loop = loopFor(st);

        boolean air = isAir(st);
        UUID id = e.method_5667();
        // put returns the previous frame's value; null on first sight, so a player first seen
        // airborne gets no takeoff chain.
        Boolean wasAir = WAS_AIR.put(id, air);
        if (air && Boolean.FALSE.equals(wasAir) && !"animation.wings.dive".equals(st)) {
            // Grounded → aerial (except diving): chain fly_start into the newly entered loop.
            CHAIN.put(id, loop);
        }

        // Folded ↔ grounded uses the fold/unfold connectors when the body file has both clips.
        boolean folded = "animation.wings.folded".equals(st);
        Boolean wasFold = WAS_FOLD.put(id, folded);
        // Checks the body file only; the head instances return earlier and never reach this.
        boolean haveFold = DevilGeoModel.hasClip(true, CLIP_PREFIX + "fold")
                && DevilGeoModel.hasClip(true, CLIP_PREFIX + "unfold");
        if (folded) {
            UNFOLDING.remove(id);
            // First frame for this player is already folded: skip the fold connector and hold
            // fold_idle directly.
            if (wasFold == null) FOLD_DIRECT.add(id);
            if (haveFold && !FOLD_DIRECT.contains(id)) {
                // Holds on fold_idle, so the controller stays in this state indefinitely.
                state.setAnimation(FOLD_SEQ);
                // Returned before the CHAIN check, so a pending takeoff is left untouched while
                // folded.
                return PlayState.CONTINUE;
            }
        } else {
            FOLD_DIRECT.remove(id);
            // The unfold connector starts only on the folded-to-idle edge; unfolding into any
            // other state plays that state directly.
            boolean unfoldStarts = haveFold && Boolean.TRUE.equals(wasFold) && "idle".equals(loop);
            if (unfoldStarts) {
                UNFOLDING.add(id);
            }
            // Stays in UNFOLD_SEQ on later frames while idle holds; any other loop ends the
            // unfold.
            if (UNFOLDING.contains(id)) {
                if (haveFold && "idle".equals(loop)) {
                    state.setAnimation(UNFOLD_SEQ);
                    return PlayState.CONTINUE;
                }
                UNFOLDING.remove(id);
            }
        }

        String chain = CHAIN.get(id);
        if (chain != null) {
            // Same check as at creation: any mismatch means the player landed or switched air
            // state, so the chain is dropped.
            if (air && chain.equals(loop) && DevilGeoModel.hasClip(true, CLIP_PREFIX + "fly_start")) {
                state.setAnimation(TAKEOFF.computeIfAbsent(loop,
                        n -> DevilAnimationSequences.followedByLoop("fly_start", n)));
                return PlayState.CONTINUE;
            }
            // Landed, changed state, or this asset has no fly_start clip: the takeoff is over.
            CHAIN.remove(id);
        }

        // Only grow and land hold their last frame; every other clip loops.
        boolean once = "animation.wings.grow".equals(st) || "animation.wings.land".equals(st);
        return play(state, loop, once);
    }

    /** The devil clip for a wings state. */
    private static String loopFor(String st) {
        return switch (st) {
            case "animation.wings.grow" -> "spawn";
            case "animation.wings.flap" -> "fly";
            case "animation.wings.hover" -> "fly_idle";
            case "animation.wings.glide" -> "glide";
            // Diving uses the static pose rather than a moving clip.
            case "animation.wings.dive" -> "static";
            case "animation.wings.land" -> "land";
            case "animation.wings.folded" -> "fold_idle";
            case "animation.wings.climb" -> "climb";
            default -> "idle";
        };
    }

    /** States that keep the wings in the air. */
    private static boolean isAir(String st) {
        return "animation.wings.hover".equals(st) || "animation.wings.flap".equals(st)
                || "animation.wings.climb".equals(st) || "animation.wings.glide".equals(st)
                || "animation.wings.dive".equals(st);
    }

    private PlayState play(AnimationState<DevilAnimatable> state, String clip, boolean once) {
        String full = CLIP_PREFIX + clip;
        // A missing or not-yet-baked clip stops the controller rather than requesting an unknown
        // animation.
        if (!DevilGeoModel.hasClip(this, full)) return PlayState.STOP;
        // Keyed per instance kind, since each reads its own animation file.
        String key = head ? (alternate ? "h1:" : "h0:") + clip : "b:" + clip;
        state.setAnimation(once
                ? ONCE.computeIfAbsent(key, k -> RawAnimation.begin().thenPlayAndHold(full))
                : LOOPS.computeIfAbsent(key, k -> RawAnimation.begin().thenLoop(full)));
        return PlayState.CONTINUE;
    }

    // ---- GeoAnimatable ----------------------------------------------------------------------

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object entity) {
        return frameTick();
    }

    // ================= lifecycle ============================================================

    /**
     * Stable long id for a player uuid, used as the key of the per-player animation managers
     * in the instance caches (0 for null).
     */
    public static long instanceId(UUID id) {
        // XOR of the two halves; distinct UUIDs can fold to the same id and would then share one
        // manager. A null UUID maps to 0.
        return id == null ? 0L : id.getMostSignificantBits() ^ id.getLeastSignificantBits();
    }

    /** Drop just {@code id}'s instance of one horn variant (1 = alternate); the rest are kept. */
    public static void evictHead(UUID id, int variant) {
        if (id == null) return;
        (variant == 1 ? HEAD_ALT : HEAD).cache.evict(instanceId(id));
    }

    /** Drop all per-player animation state. */
    public static void evict(UUID id) {
        if (id == null) return;
        WAS_AIR.remove(id);
        CHAIN.remove(id);
        WAS_FOLD.remove(id);
        FOLD_DIRECT.remove(id);
        UNFOLDING.remove(id);
        // Drops every animatable's manager for the player, so the next render rebuilds each from
        // scratch.
        BODY.cache.evict(instanceId(id));
        HEAD.cache.evict(instanceId(id));
        HEAD_ALT.cache.evict(instanceId(id));
    }

    /** Drop all state: the wing-state edge trackers, the instance caches and the staged entity. */
    public static void clear() {
        WAS_AIR.clear();
        CHAIN.clear();
        WAS_FOLD.clear();
        FOLD_DIRECT.clear();
        UNFOLDING.clear();
        BODY.cache.clear();
        HEAD.cache.clear();
        HEAD_ALT.cache.clear();
        // Stops the model handing a stale entity to the predicates after a world change.
        current = null;
    }

    /** {@link SingletonAnimatableInstanceCache} with per-instance eviction. */
    @Environment(EnvType.CLIENT)
    private static final class EvictingCache extends SingletonAnimatableInstanceCache {
        EvictingCache(GeoAnimatable animatable) {
            super(animatable);
        }

        void evict(long instanceId) {
            // Only that player's manager is dropped; managers of other players keep their
            // controller state.
            managers.remove(instanceId);
        }

        void clear() {
            managers.clear();
        }
    }
}
