package daldelin.magic.client.tentacles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_591;

import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsState;

/** Additive body pose for players with visible tentacles, faded in and out by a per-player
 *  weight; while wall-climbing, a climb pose is blended in by the eased climb amount. */
@Environment(EnvType.CLIENT)
public final class TentaclesPose {
    private TentaclesPose() {}

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /** Eased per-player weight (0..1) of the additive pose. */
    private static final Map<UUID, Float> WEIGHT = new ConcurrentHashMap<>();

    private static boolean wanted(class_1309 e) {
        UUID id = e.method_5667();
        if (!WingsState.tentaclesVisible(id)) return false;
        // on the ground the pose applies during stance and locomotion; off the ground only in
        // the flight states
        TentaclesGround.Phase ph = TentaclesGround.phase(id);
        if (ph == TentaclesGround.Phase.STAND || ph == TentaclesGround.Phase.WALK
                || ph == TentaclesGround.Phase.RUN || ph == TentaclesGround.Phase.STANCE) return true;
        // Other ground phases, here only UNSTANCE, drop the pose even when a flight state is
        // active.
        if (ph != TentaclesGround.Phase.IDLE) return false;
        String st = WingsAnimatable.state(e);
        return "animation.wings.flap".equals(st) || "animation.wings.climb".equals(st)
                || "animation.wings.glide".equals(st) || "animation.wings.hover".equals(st)
                || "animation.wings.dive".equals(st);
    }

    /** Blends the model toward a straight climbing pose by the eased climb amount; the arms
     *  are left alone while swinging. */
    private static void climbPose(class_591<?> m, class_1309 e) {
        double a = TentaclesClimb.shift(e.method_5667(), 0f)[3];
        // Tiny climb amounts are skipped; the same smoothstep as the weight then eases a.
        if (a <= 0.01) return;
        float w = (float)(a * a * (3 - 2 * a));
        final float rad = 0.017453292F;
        double t = WolfAnimatable.clientTick() / 20.0;
        float br = (float)Math.sin(t * 2 * Math.PI / 4.0); // breathing
        // While the arm swings, the arms keep their vanilla pose so the attack animation shows.
        boolean swing = e.field_6251 > 0f;
        // head and body straightened
        m.field_3398.field_3656 = lerp(m.field_3398.field_3656, 0, w);
        m.field_3398.field_3655 = lerp(m.field_3398.field_3655, 0, w);
        m.field_3391.field_3656 = lerp(m.field_3391.field_3656, 0, w);
        // Body tilt matches the additive pose's breathing term, so the climb pose and the additive
        // pose agree when w is 1.
        m.field_3391.field_3654 = lerp(m.field_3391.field_3654, (2.5f + 0.8f * br) * rad, w);
        m.field_3391.field_3675 = lerp(m.field_3391.field_3675, 0, w);
        m.field_3391.field_3674 = lerp(m.field_3391.field_3674, 0, w);
        // legs
        m.field_3392.field_3656 = lerp(m.field_3392.field_3656, 12f, w);
        m.field_3397.field_3656 = lerp(m.field_3397.field_3656, 12f, w);
        m.field_3392.field_3655 = lerp(m.field_3392.field_3655, 0.1f, w);
        m.field_3397.field_3655 = lerp(m.field_3397.field_3655, 0.1f, w);
        m.field_3392.field_3654 = lerp(m.field_3392.field_3654, 2.5f * rad, w);
        m.field_3397.field_3654 = lerp(m.field_3397.field_3654, 0, w);
        m.field_3392.field_3675 = lerp(m.field_3392.field_3675, 0, w);
        m.field_3397.field_3675 = lerp(m.field_3397.field_3675, 0, w);
        m.field_3392.field_3674 = lerp(m.field_3392.field_3674, 5f * rad, w);
        m.field_3397.field_3674 = lerp(m.field_3397.field_3674, -5f * rad, w);
        // arms, breathing in the splay
        if (!swing) {
            m.field_3401.field_3656 = lerp(m.field_3401.field_3656, 2.0f, w);
            m.field_27433.field_3656 = lerp(m.field_27433.field_3656, 2.0f, w);
            m.field_3401.field_3655 = lerp(m.field_3401.field_3655, 0, w);
            m.field_27433.field_3655 = lerp(m.field_27433.field_3655, 0, w);
            m.field_3401.field_3654 = lerp(m.field_3401.field_3654, 6f * rad, w);
            m.field_27433.field_3654 = lerp(m.field_27433.field_3654, 5f * rad, w);
            m.field_3401.field_3675 = lerp(m.field_3401.field_3675, 0, w);
            m.field_27433.field_3675 = lerp(m.field_27433.field_3675, 0, w);
            m.field_3401.field_3674 = lerp(m.field_3401.field_3674, (7.5f + 1.5f * br) * rad, w);
            m.field_27433.field_3674 = lerp(m.field_27433.field_3674, -(7.5f + 1.5f * br) * rad, w);
        }
    }

    public static void apply(class_591<?> m, class_1309 e) {
        // The additive pose runs first; climbPose lerps the absolute angles it has just offset.
        additive(m, e);
        // the climb pose rides on top of the additive pose
        if (WingsState.climb(e.method_5667()) && WingsState.tentaclesVisible(e.method_5667()))
            climbPose(m, e);
    }

    private static void additive(class_591<?> m, class_1309 e) {
        UUID id = e.method_5667();
        float cur = WEIGHT.getOrDefault(id, 0f);
        float want = wanted(e) ? 1f : 0f;
        // Players with no weight and no target keep no map entry.
        if (cur == 0f && want == 0f) return; // nothing to do
        // step the weight toward the target by at most 0.08 per call, so nothing snaps
        cur += Math.max(-0.08f, Math.min(0.08f, want - cur));
        // The entry is dropped at near zero so the map does not grow with players who are gone.
        if (cur <= 0.001f) { WEIGHT.remove(id); return; }
        WEIGHT.put(id, cur);
        // cubic smoothstep
        float w = cur * cur * (3f - 2f * cur);

        double t = WolfAnimatable.clientTick() / 20.0;
        float br = (float)Math.sin(t * 2 * Math.PI / 4.0); // breathing
        final float rad = 0.017453292F;

        // Offsets are added to the vanilla angles, so they must run after the model has set its
        // own pose, once per frame.
        m.field_3391.field_3654 += (2.5f + 0.8f * br) * rad * w;
        m.field_3401.field_3674 += (7.5f + 1.5f * br) * rad * w;
        m.field_27433.field_3674 -= (7.5f + 1.5f * br) * rad * w;
        m.field_3401.field_3654 += 6f * rad * w;
        m.field_27433.field_3654 += 5f * rad * w;
        m.field_3392.field_3654 += 2.5f * rad * w;
        m.field_3392.field_3674 += 5f * rad * w;
        m.field_3397.field_3674 -= 5f * rad * w;
    }

    /** Drops a player's stored weight. */
    public static void evict(UUID id) { if (id != null) WEIGHT.remove(id); }
}
