/*
 * Keeps each player's horn variant (0 or 1) and an optional running change between variants, in
 * concurrent maps keyed by player UUID. apply records the new variant and, when it differs and the
 * change is animated, starts a transition timed from the client tick. frame then returns that
 * transition's frame, or a full-scale frame of the stored variant once no transition is left.
 */
package daldelin.magic.client.wings.devil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.horns.HornTransition;

/**
 * Client-side record of each player's horn variant plus any in-flight change animation.
 */
@Environment(EnvType.CLIENT)
public final class DevilHornState
{
    private static final Map<UUID, Integer> TARGETS = new ConcurrentHashMap<>();
    private static final Map<UUID, HornTransition> CHANGES = new ConcurrentHashMap<>();

    private DevilHornState() {}

    public static void apply(UUID playerId, int hornType, boolean animated)
    {
        if (playerId == null || (hornType != 0 && hornType != 1)) return;
        // Players with no entry count as variant 0, so a first apply of 0 starts no animation.
        int previous = TARGETS.getOrDefault(playerId, 0);
        TARGETS.put(playerId, hornType);
        if (hornType == previous) return;
        if (animated) {
            CHANGES.put(playerId, new HornTransition(previous, hornType, WolfAnimatable.clientTick()));
            DevilAnimatable.evictHead(playerId, hornType);
        } else {
            // A non-animated change drops any running transition, so frame shows the new variant
            // at full scale at once.
            CHANGES.remove(playerId);
        }
    }

    public static HornTransition.Frame frame(UUID playerId, double animationTick)
    {
        HornTransition transition = CHANGES.get(playerId);
        if (transition == null) return new HornTransition.Frame(TARGETS.getOrDefault(playerId, 0), 1.0F, false);
        if (transition.finished(animationTick)) {
            // The two-argument remove deletes only this exact transition, so one that apply has
            // just started in its place is kept.
            CHANGES.remove(playerId, transition);
            return new HornTransition.Frame(TARGETS.getOrDefault(playerId, 0), 1.0F, false);
        }
        return transition.frame(animationTick);
    }

    // Ticks elapsed after a 12-tick delay from the change start, or -1 outside the 60-tick window.
    public static double spawnElapsed(UUID playerId, double animationTick)
    {
        HornTransition transition = CHANGES.get(playerId);
        if (transition == null) return -1.0D;
        double elapsed = animationTick - transition.startedAt() - 12.0D;
        // Example: a change started at tick 100 gives 18 at tick 130, and -1 at tick 110 (-2) or
        // at tick 172 (60).
        return elapsed >= 0.0D && elapsed < 60.0D ? elapsed : -1.0D;
    }

    public static void cancel(UUID playerId)
    {
        CHANGES.remove(playerId);
    }

    public static void clear()
    {
        CHANGES.clear();
        TARGETS.clear();
    }
}
