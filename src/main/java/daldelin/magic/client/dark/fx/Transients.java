/*
 * Holds one shared list of short-lived effects. The static spawn methods append anonymous Fx
 * entries to it, tick ages them and drops expired ones, and render draws them. Each render turns
 * age into a progress value t from 0 to 1 and derives size, frame, alpha or height from it. render
 * may run between ticks, using the fraction td to interpolate.
 */
package daldelin.magic.client.dark.fx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

import daldelin.magic.client.dark.render.FxRenderer;
import daldelin.magic.client.dark.render.Meshes;

/**
 * 短命な魔法エフェクト —— 波紋 / 地面の波紋 / 地割れ / 光柱。
 * tick ごとに age を進め、life か 200 tick に達したものを除去する。
 */
@Environment(EnvType.CLIENT)
public final class Transients {
    private Transients() {}

    @Environment(EnvType.CLIENT)
    private abstract static class Fx {
        final class_243 pos;
        final int life;
        int age;

        Fx(class_243 pos, int life) {
            this.pos = pos;
            // Clamped to at least 2 ticks, so the division in t never uses zero or a negative
            // life.
            this.life = Math.max(2, life);
        }

        /**
         * Gives progress through life including the sub-tick fraction, capped at 1. For example,
         * life 20, age 10 and td 0.5 give 0.525.
         */
        float t(float td) {
            return Math.min(1f, (age + td) / life);
        }

        abstract void render(FxRenderer.Ctx c);
    }

    /**
     * Shared by every spawn method and by tick, clear and render, with no synchronization.
     */
    private static final List<Fx> ACTIVE = new ArrayList<>();

    public static void tick() {
        Iterator<Fx> it = ACTIVE.iterator();
        while (it.hasNext()) {
            if (++it.next().age >= 200) it.remove(); // life に関わらず 200 tick で除去
        }
        // This second pass drops effects that reached their own life, so with the 200 cap an
        // effect lasts min(life, 200) ticks.
        ACTIVE.removeIf(f -> f.age >= f.life);
    }

    public static boolean isEmpty() {
        return ACTIVE.isEmpty();
    }

    public static void clear() {
        ACTIVE.clear();
    }

    /** 全エフェクトを描画する。個々の描画で起きた例外は無視する。 */
    public static void render(FxRenderer.Ctx c) {
        // Iterates over a copy, so an effect that adds to ACTIVE while rendering cannot disturb
        // this loop.
        for (Fx f : new ArrayList<>(ACTIVE)) {
            try {
                f.render(c);
            } catch (Throwable ignored) {
            }
        }
    }

    // ===== 波紋(空中・ビルボード) =====

    /** 波紋: maxR が半径、life が寿命(tick)。 */
    public static void wave(class_243 pos, float maxR, int life) {
        ACTIVE.add(new Fx(pos, life) {
            @Override
            void render(FxRenderer.Ctx c) {
                float t = t(c.td);
                // Ease-out curve: t = 0.5 gives e = 0.75, so the ring grows fast and then slows.
                float e = 1f - (1f - t) * (1f - t);
                // Four frames are spread over life, and the cap keeps t = 1 on frame 3 instead of
                // 4.
                int frame = Math.min(3, (int) (t * 4f));
                // Size runs from 15% to 100% of the diameter 2·maxR, so at t = 0.5 it is
                // maxR·1.575.
                double s = maxR * 2f * (0.15 + 0.85 * e);
                Meshes.billboard(c.cut(FxRenderer.Tex.WAVE), c.e, this.pos.method_1020(c.cam), c.camRight, c.camUp, s, s, frame, 4, 1f, 1f, 1f, 1f);
            }
        });
    }

    // ===== 波紋(地面) =====

    /** 地面に貼る波紋。life=tick。 */
    public static void groundWave(class_243 pos, float maxR, int life) {
        ACTIVE.add(new Fx(pos, life) {
            @Override
            void render(FxRenderer.Ctx c) {
                float t = t(c.td);
                float e = 1f - (1f - t) * (1f - t);
                int frame = Math.min(3, (int) (t * 4f));
                double s = maxR * (0.15 + 0.85 * e);
                // Raised by 0.022 in y, while cracks use 0.018, so a ground wave drawn over cracks
                // sits slightly higher.
                Meshes.decal(c.cut(FxRenderer.Tex.WAVE), c.e, this.pos.method_1020(c.cam).method_1031(0, 0.022, 0), s, s, 0, frame, 4, 1f, 1f, 1f, 1f);
            }
        });
    }

    // ===== 地割れ =====

    /** 地割れデカール。向きは 90 度単位でランダム、alpha は 5 段で消えていく。 */
    public static void cracks(class_243 pos, float r, int life) {
        // Yaw is picked once, outside the Fx, so each crack keeps one of four orientations for its
        // whole life.
        double yaw = Math.floor(Math.random() * 4) * (Math.PI / 2);
        ACTIVE.add(new Fx(pos, life) {
            @Override
            void render(FxRenderer.Ctx c) {
                // Alpha steps in fifths: t = 0.5 rounds 2.5 up to 3, giving 0.6, and t = 0.95
                // rounds to 0, so nothing is drawn.
                float a = Math.round((1f - t(c.td)) * 5f) / 5f;
                if (a <= 0.01f) return;
                Meshes.decal(c.trans(FxRenderer.Tex.CRACKS), c.e, this.pos.method_1020(c.cam).method_1031(0, 0.018, 0), r, r, yaw, 0, 1, 1f, 1f, 1f, a);
            }
        });
    }

    // ===== 光柱(垂直の帯が2枚=X/Zで常にどこからでも見える) =====

    /**
     * pos の周りに n 本の光柱を立てる。
     * 寿命の最初の 30% で伸びきり、その後は高さの 55% まで縮む。
     */
    public static void beams(class_243 pos, int n, float h, int life) {
        for (int i = 0; i < n; i++) {
            double a = Math.random() * Math.PI * 2;
            double rr = 0.3 + Math.random() * 1.2; // 中心から散らす
            // 柱ごとの高さを h の 0.6〜1.2 倍に散らす
            double hh = h * (0.6 + Math.random() * 0.6);
            // 柱ごとの横幅をばらす
            double w = 0.10 + Math.random() * 0.10;
            // Each beam is its own Fx at a random point 0.3 to 1.5 from pos, so n beams add n
            // entries to ACTIVE.
            class_243 base = pos.method_1031(Math.cos(a) * rr, 0, Math.sin(a) * rr);
            ACTIVE.add(new Fx(base, life) {
                @Override
                void render(FxRenderer.Ctx c) {
                    float t = t(c.td);
                    // The factor rises linearly to 1 at t = 0.3, then falls linearly to 0.55 at t
                    // = 1. At t = 0.15 it is 0.5.
                    double grow = t < 0.3 ? t / 0.3 : 1.0 - (t - 0.3) / 0.7 * 0.45;
                    double H = hh * grow;
                    if (H < 0.05) return;
                    class_243 b = base.method_1020(c.cam);
                    // X/Z 各1枚=計2枚
                    Meshes.tquad2(c.cut(FxRenderer.Tex.BEAM), c.e, b.method_1031(-w, 0, 0), b.method_1031(w, 0, 0), b.method_1031(w, H, 0), b.method_1031(-w, H, 0), 0, 1, 1f, 0, 1, 1f, 1f, 1f);
                    Meshes.tquad2(c.cut(FxRenderer.Tex.BEAM), c.e, b.method_1031(0, 0, -w), b.method_1031(0, 0, w), b.method_1031(0, H, w), b.method_1031(0, H, -w), 0, 1, 1f, 0, 1, 1f, 1f, 1f);
                }
            });
        }
    }
}
