package daldelin.magic.client.delirium;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

/**
 * Posições de alvos à volta do jogador, por {@code kind}: fora do arco do lobo,
 * separadas em ângulo, apoiadas no chão e visíveis desde o olho do jogador.
 */
@Environment(EnvType.CLIENT)
final class DeliriumLayout {
    private DeliriumLayout() {}

    /** Margem angular entre silhuetas. */
    private static final double MARGIN = Math.toRadians(4.0);

    @Environment(EnvType.CLIENT)
    private record Spot(double a, double r, class_243 p) {}

    /** Meio ângulo ocupado por uma silhueta à distância {@code r}. */
    private static double halfAng(double r) {
        // The distance is clamped to 0.5 so that values near zero do not approach 90°. For
        // example, r = 7 gives atan(2.30 / 7) ≈ 0.317 rad ≈ 18.2°.
        return Math.atan(2.30 / Math.max(r, 0.5));
    }

    /** Máximo de posições testadas contra o mundo por chamada. */
    private static final int BUDGET = 120;
    /**
     * The budget is shared static state, reset at the start of each targets call and used up by
     * put.
     */
    private static int budget;

    static java.util.List<class_243> targets(class_310 mc, String kind, class_243 me, class_243 wolf, int n) {
        double toWolf = DeliriumClient.angle(me, wolf);
        double dW = Math.hypot(wolf.field_1352 - me.field_1352, wolf.field_1350 - me.field_1350);
        double wolfH = halfAng(dW);
        class_243 eye = mc.field_1724.method_33571();
        java.util.List<Spot> out = new java.util.ArrayList<>();
        java.util.concurrent.ThreadLocalRandom rr = java.util.concurrent.ThreadLocalRandom.current();
        budget = BUDGET;
        if ("stupor".equals(kind)) {
            // anel a 7 m, repartido por igual pelo arco livre do lobo
            double R = 7.0;
            double gap = wolfH + halfAng(R) + MARGIN;
            double step = 2.0 * halfAng(R) + MARGIN;
            double arc = 2.0 * Math.PI - 2.0 * gap;
            // k is at least 2, so st never divides by zero. Example: with the wolf at 7 m, wolfH ≈
            // 18.2°, so gap ≈ step ≈ 40.4° and arc ≈ 279.2°. That gives floor(6.9) + 1 = 7, so k =
            // min(n, 7).
            int k = Math.max(2, Math.min(n, (int) Math.floor(arc / step) + 1));
            double st = arc / (k - 1);
            for (int i = 0; i < k; i++) {
                // i = 0 and i = k−1 land exactly gap from the wolf on either side, because the
                // last angle is toWolf + 2π − gap.
                double a = toWolf + gap + i * st;
                // se o raio base falhar, tenta mais perto e depois mais longe
                if (!put(mc, out, me, eye, wolf, toWolf, wolfH, a, R)
                 && !put(mc, out, me, eye, wolf, toWolf, wolfH, a, R - 1.0))
                    put(mc, out, me, eye, wolf, toWolf, wolfH, a, R + 1.5);
            }
        } else if ("disbelief".equals(kind)) {
            // ângulos ao acaso em toda a volta, a 8-17 m
            for (int t = 0; t < 600 && out.size() < n && budget > 0; t++)
                put(mc, out, me, eye, wolf, toWolf, wolfH,
                    rr.nextDouble(0, 2 * Math.PI), rr.nextDouble(8.0, 17.0));
        } else {
            // de um dos lados do lobo, até 145° dele
            java.util.List<Double> slots = new java.util.ArrayList<>();
            for (int t = 0; t < 900 && out.size() < n && budget > 0; t++) {
                int side = rr.nextBoolean() ? -1 : 1;
                // The offset starts 8° beyond the wolf's half-angle, and put still rejects
                // anything inside the wolf arc plus the margin.
                double a = toWolf + side * rr.nextDouble(wolfH + Math.toRadians(8), Math.toRadians(145));
                // o raio alterna entre meio e longe conforme os vizinhos já postos a menos de 40°
                long near = slots.stream()
                    .filter(o -> Math.abs(wrap(o - a)) < Math.toRadians(40)).count();
                // An even count of nearby neighbours picks the middle band and an odd count the
                // far band, so neighbouring spots tend to alternate in depth.
                double r = (near % 2 == 0)
                    ? rr.nextDouble(6.0, 9.5)
                    : rr.nextDouble(11.0, 16.0);
                if (put(mc, out, me, eye, wolf, toWolf, wolfH, a, r)) slots.add(a);
            }
        }
        java.util.List<class_243> res = new java.util.ArrayList<>(out.size());
        for (Spot s : out) res.add(s.p);
        return res;
    }

    private static boolean put(class_310 mc, java.util.List<Spot> out, class_243 me, class_243 eye,
                               class_243 wolf, double toWolf, double wolfH, double a, double r) {
        // Angle 0 points along +z, so sin gives the x offset and cos gives the z offset.
        double x = me.field_1352 + Math.sin(a) * r;
        double z = me.field_1350 + Math.cos(a) * r;
        // longe do lobo
        if (Math.hypot(x - wolf.field_1352, z - wolf.field_1350) < 3.0) return false;
        if (Math.abs(wrap(a - toWolf)) <= wolfH + halfAng(r) + MARGIN) return false; // fora do arco do lobo
        // separado em ângulo dos já postos
        for (Spot q : out) {
            if (Math.abs(wrap(a - q.a)) <= halfAng(r) + halfAng(q.r) + MARGIN) return false;
        }
        // The budget is charged only after the cheap geometric checks pass, so only world queries
        // count against it.
        if (--budget < 0) return false; // orçamento de testes ao mundo
        Double y = ground(mc.field_1687, x, z, me.field_1351);
        if (y == null) return false; // sem chão próximo
        class_243 p = new class_243(x, y, z);
        // o peito tem de ser visível desde o olho
        class_243 chest = p.method_1031(0, 2.2, 0);
        class_239 hit = mc.field_1687.method_17742(new class_3959(
            eye, chest, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, mc.field_1724));
        // A hit within 0.4 of the chest point still counts as visible, so edge blocks near the
        // target do not reject it.
        if (hit.method_17783() != class_239.class_240.field_1333
            && hit.method_17784().method_1022(chest) > 0.4) return false;
        out.add(new Spot(a, r, p));
        return true;
    }

    /**
     * Altura do chão sob (x,z), de {@code refY + 4} até {@code refY - 6}, com três
     * blocos livres de forma e de fluido por cima; {@code null} se não houver.
     */
    static Double ground(class_1937 w, double x, double z, double refY) {
        int bx = class_3532.method_15357(x);
        int bz = class_3532.method_15357(z);
        int y0 = class_3532.method_15357(refY);
        class_2338.class_2339 p = new class_2338.class_2339();
        // The scan runs top-down, so the highest suitable ground in the window wins.
        for (int dy = 4; dy >= -6; dy--) {
            int y = y0 + dy;
            p.method_10103(bx, y - 1, bz);
            class_2680 below = w.method_8320(p);
            // The block below is skipped only when it is neither sturdy on its top face nor has
            // any collision shape.
            if (!below.method_26206(w, p, class_2350.field_11036) && below.method_26220(w, p).method_1110()) continue;
            boolean free = true;
            for (int k = 0; k < 3 && free; k++) {
                p.method_10103(bx, y + k, bz);
                free = w.method_8320(p).method_26220(w, p).method_1110()
                    && w.method_8316(p).method_15769();
            }
            if (!free) continue;
            p.method_10103(bx, y - 1, bz);
            // An empty shape can only get here by being sturdy on top, and then it is treated as a
            // full block. Otherwise the shape's highest Y is used.
            double top = below.method_26220(w, p).method_1110() ? 1.0
                : below.method_26220(w, p).method_1105(class_2350.class_2351.field_11052);
            return (y - 1) + top;
        }
        return null;
    }

    /** Como {@link #ground}, mas devolve {@code refY} quando não há chão. */
    static double groundY(class_310 mc, double x, double z, double refY) {
        Double y = ground(mc.field_1687, x, z, refY);
        return y == null ? refY : y;
    }

    /** Normaliza um ângulo para [-π, π). */
    static double wrap(double a) {
        // Java's % keeps the sign of the dividend, hence the correction. For example, −4 → −0.858
        // → 5.425 → 2.283.
        a = (a + Math.PI) % (2.0 * Math.PI);
        if (a < 0) a += 2.0 * Math.PI;
        return a - Math.PI;
    }
}
