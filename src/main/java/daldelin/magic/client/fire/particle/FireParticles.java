/*
 * Spawns client-side fire particle presets in the current client world: single flame, ember and
 * smoke puffs, plus composite patterns (trail, burst, ring, cone stream, curved pull) that scatter
 * particles with Math.random. Every method looks the world up through world() and returns without
 * spawning when it is null, so calls made before a world is loaded do nothing. Only three particle
 * types are used: the flame type, the one ember() spawns and the one smoke() spawns. The composite
 * patterns differ only in how they pick positions and velocities.
 */
package daldelin.magic.client.fire.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Ateş efektleri için istemci tarafı parçacık presetleri.
 */
@Environment(EnvType.CLIENT)
public final class FireParticles {
    private FireParticles() {}

    /**
     * Looked up on every call rather than cached, so a world change or unload is picked up
     * immediately; the result is null when no world is loaded.
     */
    private static class_638 world() { return class_310.method_1551().field_1687; }

    /** Tek alev parçası. */
    public static void flame(double x, double y, double z) {
        class_638 w = world();
        if (w == null) return;
        w.method_8406(class_2398.field_11240, x, y, z, 0, 0.02D, 0); // FLAME
    }

    /** Verilen hızla tek kıvılcım. */
    public static void ember(double x, double y, double z, double vx, double vy, double vz) {
        class_638 w = world();
        if (w == null) return;
        w.method_8406(class_2398.field_27783, x, y, z, vx, vy, vz);
    }

    /** Hafif duman parçacığı. */
    public static void smoke(double x, double y, double z) {
        class_638 w = world();
        if (w == null) return;
        w.method_8406(class_2398.field_11237, x, y, z, 0, 0.05D, 0);
    }

    /** Alev izi: aşamaya göre yoğunluk, ara sıra kıvılcım. */
    public static void flameTrail(class_243 p, int stage) {
        class_638 w = world();
        if (w == null) return;
        // Particle count grows linearly with stage: stage 0 gives one flame and stage 2 gives
        // three; a negative stage below -1 skips the loop.
        int n = 1 + stage;
        for (int i = 0; i < n; i++) {
            // Each flame is jittered by up to ±0.06 blocks per axis around p, drifts sideways at
            // up to ±0.025 and rises slowly at 0.01.
            w.method_8406(class_2398.field_11240,
                    p.field_1352 + (Math.random() - 0.5) * 0.12,
                    p.field_1351 + (Math.random() - 0.5) * 0.12,
                    p.field_1350 + (Math.random() - 0.5) * 0.12,
                    (Math.random() - 0.5) * 0.05, 0.01, (Math.random() - 0.5) * 0.05);
        }
        // About 40% of calls add one motionless ember (the same type ember() uses) at the exact
        // trail point.
        if (Math.random() < 0.4) {
            w.method_8406(class_2398.field_27783,
                    p.field_1352, p.field_1351, p.field_1350, 0, 0, 0);
        }
    }

    /**
     * Hacimli ateş patlaması: yukarı yükselen alev çekirdeği, dışa saçılan kıvılcımlar
     * ve duman; ult'ta ek olarak yükselen duman sütunu.
     */
    public static void explosion(class_243 p, float size, boolean ult) {
        class_638 w = world();
        if (w == null) return;
        // Counts scale with size: size 2 gives n = 22 core flames, 11 embers and max(2, 5) = 5
        // smoke puffs; size 0 still gives 10, 5 and 2.
        int n = (int) (10 + size * 6);
        // Çekirdek alevleri (yukarı doğru).
        for (int i = 0; i < n; i++) {
            // Random angle a and radius r place the flame in a disc up to 0.45·size wide, and the
            // same angle drives its outward velocity so flames spread radially.
            double a = Math.random() * Math.PI * 2, r = Math.random() * size * 0.45;
            // Upward speed is 0.05–0.21, or 0.05–0.40 when ult multiplies the random part by 2.2.
            double vy = 0.05 + Math.random() * 0.16 * (ult ? 2.2 : 1.0);
            w.method_8406(class_2398.field_11240,
                    p.field_1352 + Math.cos(a) * r, p.field_1351 + Math.random() * size * 0.3,
                    p.field_1350 + Math.sin(a) * r, Math.cos(a) * 0.08, vy, Math.sin(a) * 0.08);
        }
        // Dışarı-yukarı saçılan kıvılcımlar.
        for (int i = 0; i < n / 2; i++) {
            // Embers use a wider disc (0.6·size) and faster outward speed (0.22) than the core,
            // starting 0.2 above p.
            double a = Math.random() * Math.PI * 2, r = Math.random() * size * 0.6;
            w.method_8406(class_2398.field_27783,
                    p.field_1352 + Math.cos(a) * r, p.field_1351 + 0.2,
                    p.field_1350 + Math.sin(a) * r,
                    Math.cos(a) * 0.22, 0.12 + Math.random() * 0.2, Math.sin(a) * 0.22);
        }
        // Hafif duman.
        for (int i = 0; i < Math.max(2, n / 4); i++) {
            // Smoke starts 0.4 above p plus up to 0.3·size, so it sits above the flame core; the
            // loop always makes at least 2 puffs.
            double a = Math.random() * Math.PI * 2, r = Math.random() * size * 0.4;
            w.method_8406(class_2398.field_11237,
                    p.field_1352 + Math.cos(a) * r, p.field_1351 + 0.4 + Math.random() * size * 0.3,
                    p.field_1350 + Math.sin(a) * r, 0, 0.05 + Math.random() * 0.08, 0);
        }
        if (ult) {
            // Ult: yükselen duman sütunu.
            for (int i = 0; i < 18; i++) {
                // The ult column stacks 18 puffs 0.35 apart, reaching about 6 blocks above p, each
                // jittered ±0.75 horizontally.
                w.method_8406(class_2398.field_11237,
                        p.field_1352 + (Math.random() - 0.5) * 1.5, p.field_1351 + i * 0.35,
                        p.field_1350 + (Math.random() - 0.5) * 1.5, 0, 0.12, 0);
            }
        }
    }

    /** Dışa açılan alev halkası. */
    public static void ring(class_243 p, float radius) {
        class_638 w = world();
        if (w == null) return;
        // At least 12 flames are used; above radius 4/3 the count is radius·9, for example radius
        // 3 gives 27, keeping spacing roughly even.
        int n = (int) Math.max(12, radius * 9);
        for (int i = 0; i < n; i++) {
            // Angles are evenly spaced with no randomness, so the ring is a regular polygon of n
            // flames moving outward at 0.18.
            double a = (double) i / n * Math.PI * 2;
            w.method_8406(class_2398.field_11240,
                    p.field_1352 + Math.cos(a) * radius, p.field_1351 + 0.15,
                    p.field_1350 + Math.sin(a) * radius,
                    Math.cos(a) * 0.18, 0.06, Math.sin(a) * 0.18); // FLAME
        }
    }

    /** Yön boyunca uca doğru açılan koni şeklinde alev akışı; çıkış noktasında kıvılcımlar. */
    public static void stream(class_243 from, class_243 dir, float len) {
        class_638 w = world();
        if (w == null) return;
        for (int i = 0; i < 8; i++) {
            // Each of the 8 flames falls at a random point inside its own eighth of the stream,
            // e.g. i = 3 gives t in [0.375, 0.5), so coverage stays even along the length.
            double t = (i + Math.random()) / 8.0;
            // Jitter width grows linearly from 0.03 at the origin to 0.31 at the tip.
            double r = 0.03 + t * 0.28;            // uca doğru açılan koni
            // dir is scaled by t·len, so the stream length equals len only when dir has unit
            // length; flame velocity uses 0.35·dir as well.
            class_243 p = from.method_1019(dir.method_1021(t * len));
            w.method_8406(class_2398.field_11240,
                    p.field_1352 + (Math.random() - 0.5) * r,
                    p.field_1351 + (Math.random() - 0.5) * r,
                    p.field_1350 + (Math.random() - 0.5) * r,
                    dir.field_1352 * 0.35, dir.field_1351 * 0.35 + 0.02,
                    dir.field_1350 * 0.35); // FLAME
        }
        // Çıkış noktasında kıvılcımlar.
        for (int i = 0; i < 3; i++) {
            w.method_8406(class_2398.field_27783,
                    from.field_1352, from.field_1351, from.field_1350,
                    dir.field_1352 * 0.9 + (Math.random() - 0.5) * 0.1,
                    dir.field_1351 * 0.9,
                    dir.field_1350 * 0.9 + (Math.random() - 0.5) * 0.1);
        }
    }

    /** from'dan to'ya kavisli, ease-in alev emişi. */
    public static void absorb(class_243 from, class_243 to) {
        class_638 w = world();
        if (w == null) return;
        class_243 v = to.method_1020(from);
        for (int i = 0; i < 6; i++) {
            // Because ease = t², points cluster near from: half of them land within the first 25%
            // of the way.
            double t = Math.random(); // 0..1
            double ease = t * t;
            // The sin(t·π) lift peaks at 0.35 when t = 0.5, which after easing is a quarter of the
            // way from from, giving a low arc.
            class_243 p = from.method_1019(v.method_1021(ease))
                    .method_1031(0, Math.sin(t * Math.PI) * 0.35, 0); // alçak kavisli emme
            // Velocity is 12% of the whole from→to vector plus a small upward 0.02, so longer
            // pulls move faster.
            w.method_8406(class_2398.field_11240,
                    p.field_1352, p.field_1351, p.field_1350,
                    v.field_1352 * 0.12, v.field_1351 * 0.12 + 0.02, v.field_1350 * 0.12); // FLAME
        }
    }
}
