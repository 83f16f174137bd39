package daldelin.magic.client.wings;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

import daldelin.magic.client.render.WolfAnimatable;

/** Who has wings, as far as this client knows. */
@Environment(EnvType.CLIENT)
public final class WingsState {

    private WingsState() {
    }

    private static final Set<UUID> WINGS = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> FOLDED = ConcurrentHashMap.newKeySet();

    /** A grow (extend) or shrink animation in progress. */
    @Environment(EnvType.CLIENT)
    private record Growth(long startTick, int duration, boolean growing, float from) {}

    private static final Map<UUID, Growth> GROWTH = new ConcurrentHashMap<>();

    /* ------------------------------------------------------------------
     *  Variants. "harpy" is the default.
     * ------------------------------------------------------------------ */

    public static final String HARPY = "harpy";
    public static final String LIGHT = "light";
    public static final String DARK = "dark";
    /** A tentacle mass instead of wings. */
    public static final String TENTACLES = "tentacles";
    public static final String DEVIL = "devil";

    private static final Map<UUID, String> KIND = new ConcurrentHashMap<>();

    public static String kind(UUID player) {
        return player == null ? HARPY : KIND.getOrDefault(player, HARPY);
    }

    public static boolean light(UUID player) {
        return LIGHT.equals(kind(player));
    }

    public static boolean dark(UUID player) {
        return DARK.equals(kind(player));
    }

    public static boolean devil(UUID player) {
        return DEVIL.equals(kind(player));
    }

    /** Players whose tentacles are on. */
    private static final Set<UUID> TENT = ConcurrentHashMap.newKeySet();

    /** Players flagged for the legs pose. */
    private static final Set<UUID> LEGS = ConcurrentHashMap.newKeySet();

    /** Players flagged as climbing. */
    private static final Set<UUID> CLIMB = ConcurrentHashMap.newKeySet();

    public static boolean climb(UUID player) {
        return player != null && CLIMB.contains(player);
    }

    public static void setClimb(UUID player, boolean set) {
        if (player == null) return;
        if (set) CLIMB.add(player);
        else CLIMB.remove(player);
    }

    public static boolean legs(UUID player) {
        return player != null && LEGS.contains(player);
    }

    public static void setLegs(UUID player, boolean set) {
        if (player == null) return;
        if (set) LEGS.add(player);
        else LEGS.remove(player);
    }

    public static boolean tentacles(UUID player) {
        return TENTACLES.equals(kind(player));
    }

    /** Tentacles are on for this player. */
    public static boolean hasTentacles(UUID player) {
        return player != null && TENT.contains(player);
    }

    /** Tentacle variant, and the tentacles are on or still growing or shrinking. */
    public static boolean tentaclesVisible(UUID player) {
        return player != null && tentacles(player)
                && (TENT.contains(player) || GROWTH.containsKey(player));
    }

    /** Wings or tentacles are on. */
    public static boolean any(UUID player) {
        return has(player) || hasTentacles(player);
    }

    /** Any angelic wing variant: light, dark or devil. */
    public static boolean angel(UUID player) {
        String k = kind(player);
        return LIGHT.equals(k) || DARK.equals(k) || DEVIL.equals(k);
    }

    /**
     * Applies a variant; an unknown one becomes harpy. Returns whether the
     * kind actually changed.
     */
    public static boolean setKind(UUID player, String k) {
        if (player == null) return false;
        // Any unknown or null value is stored as harpy, so KIND only holds the five known names.
        String norm = LIGHT.equals(k) ? LIGHT : DARK.equals(k) ? DARK
                : DEVIL.equals(k) ? DEVIL : TENTACLES.equals(k) ? TENTACLES : HARPY;
        String prev = KIND.put(player, norm);
        // A missing entry counts as harpy, so setting harpy on a new player reports no change.
        return !norm.equals(prev == null ? HARPY : prev);
    }

    /** Turns the player's wings, or tentacles for that variant, on or off. */
    public static void set(UUID player, boolean on) {
        if (player == null) return;
        // The variant decides which set is switched on; the two sets never both hold the same
        // player after set.
        if (on && tentacles(player)) {
            WINGS.remove(player);
            TENT.add(player);
        } else if (on) {
            TENT.remove(player);
            WINGS.add(player);
        } else {
            WINGS.remove(player);
            TENT.remove(player);
        }
    }

    /** Wings held folded. */
    public static boolean folded(UUID player) {
        return player != null && FOLDED.contains(player);
    }

    public static void setFolded(UUID player, boolean folded) {
        if (player == null) return;
        boolean changed = folded ? FOLDED.add(player) : FOLDED.remove(player);
        if (changed) WingsAnimatable.foldChanged(player);
    }

    public static boolean has(UUID player) {
        return player != null && WINGS.contains(player);
    }

    /**
     * Plays a grow-in or shrink-out over {@code durationTicks}, from wherever
     * the wings currently are. Starting one while it is already running keeps
     * the motion continuous instead of jumping back to an end state.
     */
    public static void begin(UUID player, int durationTicks, boolean growing) {
        if (player == null || durationTicks <= 0) return;
        // Begins from the current extent at tick start, so reversing a half-done growth at 0.5
        // goes on from 0.5.
        float from = extent(player, 0.0F);
        GROWTH.put(player, new Growth(WolfAnimatable.clientTick(), durationTicks, growing, from));
    }

    /** 0 = folded away, 1 = fully out; linear over the growth. */
    public static float extent(UUID player, float partialTick) {
        Growth growth = GROWTH.get(player);
        // Without a running growth, extent is all or nothing, depending on whether wings or
        // tentacles are on.
        if (growth == null) return any(player) ? 1.0F : 0.0F;

        // Example: started at tick 100, lasting 20, at tick 110 with partial 0.5, t is 0.525;
        // growing from 0.2 gives 0.62.
        float elapsed = WolfAnimatable.clientTick() - growth.startTick() + partialTick;
        float t = class_3532.method_15363(elapsed / growth.duration(), 0.0F, 1.0F);
        return growth.growing() ? growth.from() + (1.0F - growth.from()) * t
                : growth.from() * (1.0F - t);
    }

    /** How far the current growth has played, in ticks (-1 when nothing is growing). */
    public static float growElapsed(UUID player, float partialTick) {
        Growth growth = GROWTH.get(player);
        if (growth == null) return -1.0F;
        return WolfAnimatable.clientTick() - growth.startTick() + partialTick;
    }

    public static boolean growing(UUID player) {
        return GROWTH.containsKey(player);
    }

    /** A growth that extends the wings is running. */
    public static boolean expanding(UUID player) {
        Growth growth = GROWTH.get(player);
        return growth != null && growth.growing();
    }

    /** Rendered at all: present, or still growing or shrinking. */
    public static boolean visible(UUID player) {
        return has(player) || GROWTH.containsKey(player);
    }

    /** Drops finished animations; run once per client tick. */
    public static void tick() {
        long now = WolfAnimatable.clientTick();
        // A growth is dropped once its full duration has passed, after which extent falls back to
        // 0 or 1.
        GROWTH.entrySet().removeIf(entry ->
                now - entry.getValue().startTick() >= entry.getValue().duration());
    }

    public static void forget(UUID player) {
        if (player != null) {
            // Kind, wing and tentacle flags are kept; only folding and growth are reset.
            FOLDED.remove(player);
        }
        if (player == null) return;
        GROWTH.remove(player);
    }

    public static void clear() {
        KIND.clear();
        WINGS.clear();
        TENT.clear();
        LEGS.clear();
        CLIMB.clear();
        FOLDED.clear();
        GROWTH.clear();
    }
}
