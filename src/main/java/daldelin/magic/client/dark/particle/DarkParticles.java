/*
 * Defines four particle kinds, each with a Factory that stores its sprite set in a static field
 * when constructed and builds particles with fixed sizes and lifetimes. The static helpers build
 * particles with caller-chosen values and pass them to method_3058 on field_1713. They do this
 * only after ready() sees all four sprite sets and a non-null world, so calls made earlier are
 * silently dropped. Helper velocities, and the smoke and glow lifetimes, are given per second and
 * converted at 20 ticks per second. Smoke and Burst re-run method_18142 every tick, while Glow and
 * Shard pick one sprite at construction.
 */
package daldelin.magic.client.dark.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

import daldelin.magic.client.dark.render.Meshes;

/**
 * 闇系の演出に使うカスタムパーティクル（煙・光・バースト・破片）と、その発火ヘルパー。
 * スプライトは各 Factory の生成時に受け取り、すべて揃うまで発火しない。
 */
@Environment(EnvType.CLIENT)
public final class DarkParticles {
    private DarkParticles() {}

    /**
     * Written only by the Factory constructors, and read by the particles and by ready().
     */
    static class_4002 smokeSprites;
    static class_4002 glowSprites;
    static class_4002 burstSprites;
    static class_4002 shardSprites;

    // ============ 粒子クラス ============

    @Environment(EnvType.CLIENT)
    public static final class Smoke extends class_4003 {
        private final float sz0;
        private final float grav;
        /**
         * A random phase from 0 to about 2π, so smoke spawned together does not sway in step.
         */
        private final float seed;
        private final int life;
        Smoke(class_638 w, double x, double y, double z,
              double vx, double vy, double vz, float size, int lifeTicks, float grav) {
            super(w, x, y, z);
            this.field_3852 = vx; this.field_3869 = vy; this.field_3850 = vz;
            this.sz0 = size; this.grav = grav;
            // Clamped to at least 2, so the ratio age/life used for size and fade stays finite.
            this.life = Math.max(2, lifeTicks);
            this.field_3847 = life;
            this.seed = (float) (Math.random() * 6.283);
            // field_3844 is zero here, unlike in Shard where it receives grav, because Smoke
            // applies its own grav during the tick.
            this.field_3844 = 0f; this.field_3862 = true;
            this.field_28786 = 1f;
            // 色は白=スプライトの色そのまま
            this.field_3861 = 1f; this.field_3842 = 1f; this.field_3859 = 1f;
            this.field_3841 = 1f;
            this.field_17867 = size * 0.5f;
            this.method_18142(smokeSprites);
        }
        @Override public class_3999 method_18122() { return class_3999.field_17829; }
        @Override public int method_3068(float tint) { return Meshes.FULL; } // 常に最大輝度
        @Override public void method_3070() {
            this.field_3858 = this.field_3874; this.field_3838 = this.field_3854; this.field_3856 = this.field_3871;
            // The age is compared before it is incremented, so the tick body runs while age <
            // field_3847 and the particle is ended on the tick it reaches that value.
            if (this.field_3866++ >= this.field_3847) { this.method_3085(); return; }
            // 2つの波を重ねた横ゆらぎ
            float t = (this.field_3866 + seed * 10) * 0.05f;
            float sw = 0.00175f;
            // Each horizontal velocity gains the sum of two sine terms of position and time, at
            // most ±0.0035 per tick.
            this.field_3852 += (Math.sin(this.field_3854 * 1.7 + t * 0.9 + seed) + Math.sin(this.field_3871 * 1.3 - t * 0.7)) * sw;
            this.field_3850 += (Math.cos(this.field_3874 * 1.5 + t * 0.8 - seed) + Math.sin(this.field_3854 * 1.1 + t * 0.6)) * sw;
            // grav arrives already negated by smoke(), so a grav of 0.9 there adds -0.00225 to
            // vertical velocity per tick.
            this.field_3869 += grav * 0.05 * 0.05;
            // Per-tick damping of 0.35^0.05 ≈ 0.949, which compounds over twenty ticks to a factor
            // of 0.35.
            double k = Math.pow(0.35, 0.05);
            this.field_3852 *= k; this.field_3869 *= k; this.field_3850 *= k;
            this.method_3069(this.field_3852, this.field_3869, this.field_3850);
            // When field_3845 is set after the move, vertical velocity becomes 15% of its
            // magnitude, made positive.
            if (this.field_3845) this.field_3869 = Math.abs(this.field_3869) * 0.15;
            float s = (float) this.field_3866 / this.life;
            // サイズは寿命にわたって 0.85 倍から 1.15 倍へ広がる
            this.field_17867 = sz0 * 0.5f * (0.85f + 0.30f * s);
            this.method_18142(smokeSprites);
            // 寿命の 30% 以降を smoothstep で 1→0 に消し、6 段に量子化する
            float ff = 1f - smooth((s - 0.3f) / 0.7f);
            // ff stays 1 until 30% of life. At s = 0.65, smoothstep(0.5) = 0.5, and round(3)/6
            // gives 0.5.
            this.field_3841 = Math.round(ff * 6f) / 6f;
        }
        private static float smooth(float x) { x = Math.max(0f, Math.min(1f, x)); return x * x * (3f - 2f * x); }
        @Environment(EnvType.CLIENT)
        public static class Factory implements class_707<class_2400> {
            /**
             * Stores the sprite set statically, so every Smoke uses the set from the most recently
             * constructed Factory.
             */
            public Factory(class_4002 p) { smokeSprites = p; }
            @Override public class_703 method_3090(class_2400 type,
                class_638 w, double x, double y, double z, double vx, double vy, double vz) {
                return new Smoke(w, x, y, z, vx, vy, vz, 0.5f, 14, -0.9f);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Burst extends class_4003 {
        Burst(class_638 w, double x, double y, double z, float size, int lifeTicks) {
            super(w, x, y, z);
            // A Burst starts still and its tick never moves it. Its life is clamped to at least 3
            // ticks.
            this.field_3852 = 0; this.field_3869 = 0; this.field_3850 = 0;
            this.field_3844 = 0f; this.field_3862 = false;
            this.field_3847 = Math.max(3, lifeTicks);
            this.field_17867 = size * 0.5f; // サイズは固定
            this.field_3861 = 1f; this.field_3842 = 1f; this.field_3859 = 1f;
            this.field_3841 = 1f;
            this.method_18142(burstSprites);
        }
        @Override public class_3999 method_18122() { return class_3999.field_17828; }
        @Override public int method_3068(float tint) { return Meshes.FULL; } // 常に最大輝度
        @Override public void method_3070() {
            this.field_3858 = this.field_3874; this.field_3838 = this.field_3854; this.field_3856 = this.field_3871;
            if (this.field_3866++ >= this.field_3847) { this.method_3085(); return; }
            this.method_18142(burstSprites);
        }
        @Environment(EnvType.CLIENT)
        public static class Factory implements class_707<class_2400> {
            public Factory(class_4002 p) { burstSprites = p; }
            @Override public class_703 method_3090(class_2400 type,
                class_638 w, double x, double y, double z, double vx, double vy, double vz) {
                return new Burst(w, x, y, z, 0.9f, 9);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Shard extends class_4003 {
        Shard(class_638 w, double x, double y, double z,
              double vx, double vy, double vz, float size, int lifeTicks, float grav) {
            super(w, x, y, z);
            // Reads shardSprites directly, so its Factory must have been constructed first. The
            // helpers ensure this through ready().
            this.method_18141(shardSprites.method_18138(0, 1));
            this.field_3852 = vx; this.field_3869 = vy; this.field_3850 = vz;
            this.field_3844 = grav; this.field_3862 = true;
            this.field_3847 = Math.max(2, lifeTicks);
            this.field_17867 = size * 0.5f;
            this.field_3861 = 1f; this.field_3842 = 1f; this.field_3859 = 1f;
            this.field_3841 = 1f;
        }
        @Override public class_3999 method_18122() { return class_3999.field_17828; }
        @Override public int method_3068(float tint) { return Meshes.FULL; } // 常に最大輝度
        @Override public void method_3070() {
            super.method_3070();
            // 寿命の 80% を過ぎたら確率で早めに消える
            if (this.field_3866 > this.field_3847 * 0.8 && Math.random() < 0.4) this.method_3085();
        }
        @Environment(EnvType.CLIENT)
        public static class Factory implements class_707<class_2400> {
            public Factory(class_4002 p) { shardSprites = p; }
            @Override public class_703 method_3090(class_2400 type,
                class_638 w, double x, double y, double z, double vx, double vy, double vz) {
                return new Shard(w, x, y, z, vx, vy, vz, 0.06f, 10, 0.4f);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Glow extends class_4003 {
        Glow(class_638 w, double x, double y, double z, float size, int lifeTicks) {
            super(w, x, y, z);
            // A single sprite is chosen here and never changed.
            this.method_18141(glowSprites.method_18138(0, 1));
            this.field_3852 = 0; this.field_3869 = 0; this.field_3850 = 0;
            this.field_3844 = 0f; this.field_3862 = false;
            this.field_3847 = Math.max(2, lifeTicks);
            this.field_17867 = size * 0.5f;
            this.field_3861 = 1f; this.field_3842 = 1f; this.field_3859 = 1f;
            this.field_3841 = 1f;
        }
        @Override public class_3999 method_18122() { return class_3999.field_17828; }
        @Override public int method_3068(float tint) { return Meshes.FULL; }
        @Override public void method_3070() {
            this.field_3858 = this.field_3874; this.field_3838 = this.field_3854; this.field_3856 = this.field_3871;
            if (this.field_3866++ >= this.field_3847) this.method_3085();
        }
        @Environment(EnvType.CLIENT)
        public static class Factory implements class_707<class_2400> {
            public Factory(class_4002 p) { glowSprites = p; }
            @Override public class_703 method_3090(class_2400 type,
                class_638 w, double x, double y, double z, double vx, double vy, double vz) {
                return new Glow(w, x, y, z, 0.10f, 24);
            }
        }
    }

    // ============ 発火サポート ============

    private static class_638 world() {
        return class_310.method_1551().field_1687;
    }

    private static boolean ready() {
        return smokeSprites != null && glowSprites != null && burstSprites != null && shardSprites != null
            && world() != null;
    }

    private static void add(class_703 p) {
        class_310.method_1551().field_1713.method_3058(p);
    }

    /** 煙。速度は毎秒単位で受け取り、per-tick に換算する。寿命は秒。 */
    public static void smoke(double x, double y, double z, double vx, double vy, double vz,
                              float size, float lifeSec, float grav) {
        // Converts velocity to per tick with 0.05 and life to ticks with 20, so lifeSec 0.5 gives
        // 10 ticks. grav is negated, so a positive value lowers vertical velocity each tick.
        if (!ready()) return;
        add(new Smoke(world(), x, y, z, vx * 0.05, vy * 0.05, vz * 0.05, size, (int) (lifeSec * 20), -grav));
    }

    /** 動かない光の粒。寿命は秒。 */
    public static void glow(double x, double y, double z, float size, float lifeSec) {
        if (!ready()) return;
        add(new Glow(world(), x, y, z, size, (int) (lifeSec * 20)));
    }

    /** 破片。速度は毎秒単位で受け取り、per-tick に換算する。 */
    public static void shard(double x, double y, double z, double vx, double vy, double vz) {
        if (!ready()) return;
        // Lifetime is 8 to 13 ticks, because the random term adds 0 to 5.
        add(new Shard(world(), x, y, z, vx * 0.05, vy * 0.05, vz * 0.05, 0.06f, 8 + (int) (Math.random() * 6), 0.4f));
    }

    /** その場に留まるバースト。 */
    public static void burst(class_243 p, float size) {
        if (!ready()) return;
        add(new Burst(world(), p.field_1352, p.field_1351, p.field_1350, size, 9));
    }

    /** 左右に並んだ2つの光の眼。dx/dz=向いている方向。 */
    public static void eyes(double x, double y, double z, double dx, double dz) {
        double len = Math.hypot(dx, dz);
        // A zero direction falls back to +z, so the divisions below stay defined.
        if (len < 1.0E-6) { dx = 0; dz = 1; len = 1; }
        // (-dz, dx) scaled to 0.11 is perpendicular to the facing, which puts the eyes 0.22 apart.
        // A facing of (1, 0) gives offsets of ±0.11 on z.
        double px = -dz / len * 0.11, pz = dx / len * 0.11; // 方向に直交=左右へ割る
        glow(x + px, y, z + pz, 0.10f, 1.2f);
        glow(x - px, y, z - pz, 0.10f, 1.2f);
    }

    /** p の周りに煙をまとめて出す（数は n の 4 割、最低 1）。 */
    public static void puff(class_243 p, int n, double spread, float size, float lifeSec, double up) {
        // n = 5 gives 2 puffs, and n = 1 gives 0 before the minimum of 1 applies.
        int cnt = Math.max(1, (int) (n * 0.4));
        for (int i = 0; i < cnt; i++) {
            double a = Math.random() * 6.283, r = Math.random() * spread;
            // Start points lie in a disc of radius spread, raised by up to 0.3. Horizontal
            // velocity is within ±spread per second, and vertical velocity is up plus as much as
            // 0.8.
            smoke(p.field_1352 + Math.cos(a) * r, p.field_1351 + Math.random() * 0.3, p.field_1350 + Math.sin(a) * r,
                (Math.random() - 0.5) * spread * 2, up + Math.random() * 0.8, (Math.random() - 0.5) * spread * 2,
                size * 0.5f, lifeSec, 0.9f);
        }
    }

    /** 中心から全方向へ一様に破片を飛ばし、3つに1つ煙を添える。 */
    public static void sphereBurst(class_243 p, int n, double speed) {
        for (int i = 0; i < n; i++) {
            // A uniform height u with a uniform angle gives directions spread evenly over the
            // sphere.
            double u = Math.random() * 2 - 1, a = Math.random() * Math.PI * 2, s = Math.sqrt(1 - u * u);
            double dx = s * Math.cos(a), dy = u, dz = s * Math.sin(a);
            // Speed varies from 70% to 130% of speed.
            double v = speed * (0.7 + Math.random() * 0.6);
            shard(p.field_1352 + dx * 0.2, p.field_1351 + dy * 0.2, p.field_1350 + dz * 0.2, dx * v, dy * v, dz * v);
            // Smoke is added at i = 0, 3, 6 and so on, so n = 7 adds 3 puffs moving at half the
            // shard velocity.
            if (i % 3 == 0) smoke(p.field_1352, p.field_1351, p.field_1350, dx * v * 0.5, dy * v * 0.5, dz * v * 0.5, 0.3f, 0.5f, 0.1f);
        }
    }

    /** 破片を四方へ散らす。withBurst ならバーストも出す。 */
    public static void shards(class_243 p, int n, double speed, boolean withBurst) {
        if (withBurst) burst(p, 0.9f);
        for (int i = 0; i < n; i++) {
            // b lies in [-0.6, 1.4), which biases vertical velocity upward. Horizontal speed is
            // scaled again by its own random factor.
            double a = Math.random() * 6.283, b = (Math.random() - 0.3) * 2;
            shard(p.field_1352, p.field_1351, p.field_1350, Math.cos(a) * speed * Math.random(), b * speed * 0.6,
                Math.sin(a) * speed * Math.random());
        }
    }
}
