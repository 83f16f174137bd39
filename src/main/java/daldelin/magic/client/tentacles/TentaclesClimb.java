package daldelin.magic.client.tentacles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;

import software.bernie.geckolib.cache.object.GeoBone;

import daldelin.magic.client.wings.WingsControls;
import daldelin.magic.client.wings.WingsState;

/**
 * Лазание по блокам на щупальцах: игрок цепляется к стене или потолку,
 * четыре конечности шагают диагональными парами и ставят кончики на
 * поверхность через IK.
 *
 * Управление:
 * - W/A/S/D — ползти по поверхности; по стене W/S — вверх/вниз,
 *   A/D — вбок, по потолку — в сторону взгляда.
 * - SPACE — оттолкнуться от стены или отцепиться от потолка и упасть.
 * - присед — стоять на месте, прижавшись к поверхности.
 */
@Environment(EnvType.CLIENT)
public final class TentaclesClimb {

    /**
     * Side indices used everywhere: 0 and 1 are +X and -X, 2 and 3 are +Z and -Z, and 4 is +Y (the
     * ceiling). Each vector points from the player toward the surface, so the outward normal is
     * its negation.
     */
    private static final double[][] DIR = {
            {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}, {0, 1, 0}};

    private static final double SPEED = 0.20;
    private static final double BODY_OFF = 0.55;

    // Шаг: кончик, отставший от идеальной точки больше STEP_DIST, переносится
    // к ней дугой высотой STEP_ARC за STEP_TIME тиков — походка как у паука.
    private static final double STEP_DIST = 0.8;
    private static final double STEP_TIME = 6.0;
    private static final double STEP_ARC = 0.4;

    @Environment(EnvType.CLIENT)
    private static final class Foot {
        double[] x = new double[39];
        boolean init;
        boolean planted;     // кончик закреплён в мире
        double[] plant = new double[3];
        double[] from = new double[3], to = new double[3];
        double stepStart = -1; // старт шага, <0 — стоит
    }

    @Environment(EnvType.CLIENT)
    private static final class ClimbState {
        int dir = -1;
        float amountPrev, amount;
        int detach;
        int mount;           // подъём через верхнюю кромку стены: тики, mountDir
        int mountDir = -1;
        int wrap;            // переход с потолка через кромку на боковую грань
        int wrapDir = -1;
        int autoUp;          // после перехода на стену — автоматический подъём
        int looseDir = -1;
        int loose;
        net.minecraft.class_243 lastPos;
        net.minecraft.class_243 vel = net.minecraft.class_243.field_1353;
        // четыре конечности
        final Foot[] foot = {new Foot(), new Foot(), new Foot(), new Foot()};
    }

    private static final Map<UUID, ClimbState> STATES = new ConcurrentHashMap<>();

    private TentaclesClimb() {
    }

    public static void evict(UUID id) {
        if (id != null) STATES.remove(id);
    }

    public static void clear() {
        STATES.clear();
    }

    /** Сдвиг тела для рендера — от поверхности по нормали; четвёртый элемент — доля лазания. */
    static double[] shift(UUID id, float partial) {
        ClimbState s = STATES.get(id);
        if (s == null) return new double[]{0, 0, 0, 0};
        double amount = net.minecraft.class_3532.method_16439(partial, s.amountPrev, s.amount);
        // With no surface but amount still fading, side 0 stands in for the direction, so the body
        // still eases back instead of snapping.
        if (s.dir < 0 && amount <= 0.001) return new double[]{0, 0, 0, 0};
        int d = s.dir >= 0 ? s.dir : 0;
        double[] n = {-DIR[d][0], -DIR[d][1], -DIR[d][2]};
        // At full climb the body sits 0.55 off the surface along the normal. At amount 0.5 it sits
        // 0.275 off.
        double e = amount * BODY_OFF;
        return new double[]{n[0] * e, n[1] * e, n[2] * e, amount};
    }

    private static boolean contact(net.minecraft.class_638 w, net.minecraft.class_742 p, int d) {
        net.minecraft.class_238 b = p.method_5829()
                .method_989(DIR[d][0] * 0.12, DIR[d][1] * 0.12, DIR[d][2] * 0.12);
        return !w.method_8587(p, b);
    }

    private static boolean[] contacts(net.minecraft.class_638 w, net.minecraft.class_742 p) {
        boolean[] c = new boolean[5];
        for (int d = 0; d < 5; d++) c[d] = contact(w, p, d);
        return c;
    }

    // ── client tick: гистерезис контакта ──

    public static void tick(net.minecraft.class_638 world) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (world == null) return;
        for (net.minecraft.class_742 p : world.method_18456()) {
            UUID id = p.method_5667();
            if (!WingsState.climb(id) || !WingsState.tentaclesVisible(id)) {
                ClimbState old = STATES.get(id);
                if (old != null) {
                    old.amountPrev = old.amount;
                    // When climbing is off, amount decays by 0.12 per tick and the state is
                    // removed at zero. The blend takes about 9 ticks to fade from 1.
                    old.amount = Math.max(0f, old.amount - 0.12f);
                    old.dir = -1;
                    if (old.amount <= 0f) STATES.remove(id);
                }
                continue;
            }
            ClimbState s = STATES.computeIfAbsent(id, k -> new ClimbState());
            net.minecraft.class_243 pos = p.method_19538();
            if (s.lastPos != null) s.vel = pos.method_1020(s.lastPos);
            s.lastPos = pos;
            s.amountPrev = s.amount;
            if (s.detach > 0) s.detach--;
            boolean self = mc.field_1724 != null
                    && p.method_5667().equals(mc.field_1724.method_5667());
            // Other players have no local input, so their surface is inferred from contacts. The
            // current side is kept while it still touches.
            if (!self) {
                boolean[] c = contacts(world, p);
                if (s.dir < 0 || !c[s.dir]) s.dir = pick(c, -1);
            }
            // For the local player, the surface is chosen in applyTravel. Here it is only cleared
            // when climbing no longer drives movement.
            if (self && !isDriving(mc.field_1724)) s.dir = -1;
            float target = s.dir >= 0 ? 1f : 0f;
            // Amount moves toward its target by at most 0.12 per tick, so the blend always ramps
            // over several ticks instead of snapping.
            s.amount += class_3532.method_15363(target - s.amount, -0.12f, 0.12f);
            // при лазании тело поворачивается вслед за головой
            if (s.amount > 0.3f) {
                // At amounts above 0.3 the body yaw follows the head yaw, for both the current and
                // the previous tick, so interpolation does not swing the body.
                p.field_6283 = p.field_6241;
                p.field_6220 = p.field_6259;
            }
        }
    }

    private static int pick(boolean[] c, int prefer) {
        if (prefer >= 0 && c[prefer]) return prefer;
        for (int d = 0; d < 4; d++) if (c[d]) return d;
        return c[4] ? 4 : -1;
    }

    /** Управляет ли лазание движением локального игрока. */
    public static boolean isDriving(net.minecraft.class_746 p) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (p != mc.field_1724 || mc.field_1687 == null) return false;
        UUID id = p.method_5667();
        if (!WingsState.climb(id) || !WingsState.tentaclesVisible(id)) return false;
        if (mc.field_1761 != null && (mc.field_1761.method_2920() == net.minecraft.class_1934.field_9220
                || mc.field_1761.method_2920() == net.minecraft.class_1934.field_9219)) return false;
        if (WingsControls.foreignBody(p)) return false;
        // в воде, в полёте на элитрах и верхом не лазаем
        if (p.method_5799() || p.method_6128() || p.method_5765()) return false;
        ClimbState s = STATES.get(id);
        if (p.method_24828()) {
            // на земле во время подъёма через кромку стены — продолжаем
            if (s != null && s.mount > 0) return true;
            // иначе — только при нажатом «вперёд»
            int keys = WingsControls.read(mc, p);
            // While standing on the ground, climbing starts only with forward
            // held, a wall the player is facing, and no detach delay running.
            if ((keys & WingsControls.FORWARD) == 0) return false;
            boolean[] c = contacts(mc.field_1687, p);
            // нужен контакт с поверхностью, нет задержки после отрыва
            // и стена прямо по направлению взгляда
            return pick(c, -1) >= 0 && s != null && s.detach == 0
                    && c[facingDir(p)];
        }
        return true;
    }

    /** Сектор взгляда → индекс стороны. */
    private static int facingDir(net.minecraft.class_746 p) {
        double yaw = Math.toRadians(p.method_36454());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // The dominant horizontal component of the look vector picks one of the four wall sides,
        // so diagonal looks snap to the nearer axis.
        if (Math.abs(fx) > Math.abs(fz)) return fx > 0 ? 0 : 1;
        return fz > 0 ? 2 : 3;
    }

    // ── travel: ползание по поверхности ──

    public static void applyTravel(net.minecraft.class_746 p, net.minecraft.class_243 input) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_638 w = mc.field_1687;
        UUID id = p.method_5667();
        ClimbState s = STATES.computeIfAbsent(id, k -> new ClimbState());
        int keys = WingsControls.read(mc, p);

        boolean fwd = (keys & WingsControls.FORWARD) != 0;
        boolean back = (keys & WingsControls.BACK) != 0;
        boolean left = (keys & WingsControls.LEFT) != 0;
        boolean right = (keys & WingsControls.RIGHT) != 0;
        boolean jump = (keys & WingsControls.JUMP) != 0;
        boolean sneak = (keys & WingsControls.SNEAK) != 0;

        // оси ввода в мире: вперёд и вправо по взгляду
        double yaw = Math.toRadians(p.method_36454());
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double fi = (fwd ? 1 : 0) - (back ? 1 : 0);
        double ri = (right ? 1 : 0) - (left ? 1 : 0);

        boolean[] c = contacts(w, p);
        // Fall distance is reset every tick while crawling, so a later landing deals no damage
        // built up during the climb.
        p.field_6017 = 0f;

        // подъём через верхнюю кромку стены: в сторону стены и вверх, пока не встанем
        if (s.mount > 0) {
            s.mount--;
            double[] d = DIR[s.mountDir];
            net.minecraft.class_243 v = new net.minecraft.class_243(
                    d[0] * 0.25, 0.12, d[2] * 0.25);
            p.method_18799(v);
            p.method_5784(net.minecraft.class_1313.field_6308, v);
            // Mounting stops as soon as the player lands, even before the 6 ticks are up.
            if (p.method_24828()) s.mount = 0;
            return;
        }
        // переход с потолка через кромку: к грани и вверх, пока не появится контакт
        if (s.wrap > 0) {
            s.wrap--;
            double[] d = DIR[s.wrapDir];
            p.method_5784(net.minecraft.class_1313.field_6308, new net.minecraft.class_243(
                    d[0] * 0.12, 0.22, d[2] * 0.12));
            p.method_18799(net.minecraft.class_243.field_1353);
            if (contacts(w, p)[s.wrapDir]) {
                s.dir = s.wrapDir;
                s.wrap = 0;
                // After wrapping onto a wall, 30 ticks of automatic forward input move the player
                // upward, away from the edge just rounded.
                s.autoUp = 30;   // зацепились — немного ползём вверх сами
                s.loose = 0;
            }
            return;
        }
        // SPACE на стене — оттолкнуться, на потолке — отцепиться и упасть
        if (s.dir >= 0 && jump) {
            s.autoUp = 0;
            double[] n = {-DIR[s.dir][0], -DIR[s.dir][1], -DIR[s.dir][2]};
            net.minecraft.class_243 v = s.dir == 4
                    ? new net.minecraft.class_243(fx * 0.20, -0.15, fz * 0.20)     // упал с потолка
                    : new net.minecraft.class_243(n[0] * 0.50, 0.30, n[2] * 0.50); // оттолкнулся
            s.dir = -1;
            // Eight ticks of detach stop the surface from being reattached at once. On the ground,
            // isDriving also refuses to re-engage while this runs.
            s.detach = 8;
            p.method_18799(v);
            p.method_5784(net.minecraft.class_1313.field_6308, v);
            return;
        }

        // последняя поверхность — для переходов через кромку и короткой потери контакта
        int prevDir = s.dir >= 0 ? s.dir : (s.loose > 0 ? s.looseDir : -1);
        // автоподъём держит «вперёд», то есть вверх по стене
        boolean auto = s.autoUp > 0 && s.dir >= 0 && s.dir < 4;
        if (auto) { fi = 1.0; s.autoUp--; }

        // ── удержание / переключение поверхности ──
        if (s.detach > 0) {
            s.dir = -1;
        } else {
            double ix, iy, iz;
            if (s.dir == 4) {
                ix = fx * fi + rx * ri; iy = 0; iz = fz * fi + rz * ri;
            } else {
                ix = fx * fi + rx * ri; iy = s.dir >= 0 ? fi : 0;          // вверх/вниз по стене — W/S
                iz = fz * fi + rz * ri;
            }
            int want = -1;
            double best = 0.5;
            for (int d = 0; d < 5; d++) {
                if (!c[d]) continue;
                // Only a surface whose direction matches the input by more than 0.5 can take over.
                // Weak or diagonal input keeps the current surface.
                double dot = ix * DIR[d][0] + (d == 4 ? iy : 0) + iz * DIR[d][2];
                if (d == 4 || s.dir < 0) { /* все оси */ } else dot = ix * DIR[d][0] + iz * DIR[d][2];
                if (dot > best) { best = dot; want = d; }
            }
            if (want >= 0) s.dir = want;
            else if (s.dir < 0 || !c[s.dir]) s.dir = pick(c, -1);
        }

        // ── движение по поверхности; присед — стоим на месте ──
        if (s.dir >= 0 && c[s.dir]) {
            s.loose = 0;
            double[] n = {-DIR[s.dir][0], -DIR[s.dir][1], -DIR[s.dir][2]};
            double vx = 0, vy = 0, vz = 0;
            if (!sneak) {
                if (s.dir == 4) {
                    vx = (fx * fi + rx * ri) * SPEED;
                    vz = (fz * fi + rz * ri) * SPEED;
                } else {
                    // боковая ось вдоль стены, развёрнутая в сторону «вправо»
                    double fxw = -n[0], fzw = -n[2];
                    double sx = -fzw, sz = fxw;
                    // The sideways axis is flipped to lie on the same side as the view's "right",
                    // so D always moves right on screen whichever wall is held.
                    if (sx * rx + sz * rz < 0) { sx = -sx; sz = -sz; }
                    vy = fi * SPEED;
                    vx = sx * ri * SPEED;
                    vz = sz * ri * SPEED;
                }
            }
            // прижимаем к поверхности, чтобы контакт не терялся
            vx += DIR[s.dir][0] * 0.04; vy += DIR[s.dir][1] * 0.04; vz += DIR[s.dir][2] * 0.04;
            net.minecraft.class_243 v = new net.minecraft.class_243(vx, vy, vz);
            p.method_5784(net.minecraft.class_1313.field_6308, v);
            p.method_18799(net.minecraft.class_243.field_1353);
            return;
        }

        // ── подъём через кромку стены ── стена кончилась, ползём вперёд
        // и над головой пусто — начинаем подъём наверх.
        if (prevDir >= 0 && prevDir < 4 && (fwd || auto) && !c[4] && s.detach == 0) {
            s.mount = 6;
            s.mountDir = prevDir;
            s.dir = -1;
            return;
        }
        // ── переход с потолка ── потолок кончился по ходу движения и над
        // кромкой свободно — огибаем её на боковую грань.
        boolean intent = fi != 0 || ri != 0;
        if (prevDir == 4 && intent && s.detach == 0) {
            double mx = fx * fi + rx * ri, mz = fz * fi + rz * ri;
            int wd = Math.abs(mx) > Math.abs(mz) ? (mx > 0 ? 1 : 0) : (mz > 0 ? 3 : 2);
            double[] d = DIR[wd];
            // wd points back at the edge just passed. The wrap is attempted only when the box,
            // shifted 0.6 that way and 1.3 up, meets the edge's block, whose side face it wraps
            // onto. Otherwise the player falls through to the hold and fall steps.
            if (!w.method_8587(p, p.method_5829().method_989(d[0] * 0.6, 1.3, d[2] * 0.6))) {
                s.wrap = 14;
                s.wrapDir = wd;
                s.dir = -1;
                p.method_18799(net.minecraft.class_243.field_1353);
                return;
            }
        }
        // ── короткая потеря контакта ── при вводе висим на месте до 5 тиков,
        // потом падаем.
        if (prevDir >= 0 && intent && s.detach == 0 && s.loose < 5) {
            s.loose++;
            s.looseDir = prevDir;
            p.method_18799(net.minecraft.class_243.field_1353);
            return;
        }
        s.dir = -1;
        freeFall(p, input);
    }

    /** Обычное падение в воздухе. */
    private static void freeFall(net.minecraft.class_746 p, net.minecraft.class_243 input) {
        p.method_5724(0.02f, input);
        net.minecraft.class_243 v = p.method_18798();
        p.method_5784(net.minecraft.class_1313.field_6308, v);
        v = p.method_18798();
        // Air movement: 0.91 horizontal drag, with 0.08 gravity applied before the 0.98 vertical
        // drag.
        p.method_18800(v.field_1352 * 0.91, (v.field_1351 - 0.08) * 0.98, v.field_1350 * 0.91);
    }

    // ── рендер конечностей при лазании ──

    // сторона и перед/зад каждой конечности
    private static final boolean[] RIGHT = {true, false, false, true};
    private static final boolean[] FRONT = {false, false, true, true};
    // диагональные пары: {0,2} и {1,3}
    private static final int[] DIAG = {0, 1, 0, 1};

    /** Подгоняет кости цепей к точкам опоры на поверхности через IK. */
    static void apply(UUID id, software.bernie.geckolib.animation.AnimationProcessor<TentaclesAnimatable> proc,
                      double now, float partial, boolean[] busy) {
        ClimbState s = STATES.get(id);
        if (s == null) return;
        double amount = net.minecraft.class_3532.method_16439(partial, s.amountPrev, s.amount);
        if (amount < 0.02) {
            // лазание погасло — при следующем включении позы начнутся заново
            for (Foot f : s.foot) f.init = false;
            return;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_638 w = mc.field_1687;
        net.minecraft.class_1657 pe = w == null ? null : w.method_18470(id);
        if (!(pe instanceof net.minecraft.class_742 p)) return;
        int dir = s.dir >= 0 ? s.dir : 0;
        double[] n = {-DIR[dir][0], -DIR[dir][1], -DIR[dir][2]};
        // базис: u — «вверх» по поверхности, r — «вправо»
        double yaw = Math.toRadians(p.field_6283);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        double[] u, r;
        if (dir == 4) {
            u = new double[]{fx, 0, fz};
            r = new double[]{rx, 0, rz};
        } else {
            u = new double[]{0, 1, 0};
            double dot = rx * n[0] + rz * n[2];
            double px = rx - n[0] * dot, pz = rz - n[2] * dot;
            double l = Math.hypot(px, pz);
            // When "right" nearly matches the wall normal, its projection on the wall becomes too
            // short to normalise. The wall tangent is used instead, flipped toward the facing
            // right.
            if (l < 0.2) { // «вправо» почти по нормали — берём касательную к стене
                px = -n[2]; pz = n[0];
                if (px * rx + pz * rz < 0) { px = -px; pz = -pz; }
                l = Math.hypot(px, pz);
            }
            r = new double[]{px / l, 0, pz / l};
        }
        double[] vel = {s.vel.field_1352, s.vel.field_1351, s.vel.field_1350};
        // интерполированная позиция тела
        double px = net.minecraft.class_3532.method_16436(partial, p.field_6014, p.method_23317());
        // Plus 1.0 raises the reference point from the feet to about mid-body height.
        double py = net.minecraft.class_3532.method_16436(partial, p.field_6036, p.method_23318()) + 1.0;
        double pz = net.minecraft.class_3532.method_16436(partial, p.field_5969, p.method_23321());
        // идеальная точка опоры каждой конечности относительно тела с упреждением
        // по скорости, спроецированная на поверхность
        double[][] ideal = new double[4][];
        for (int c = 0; c < 4; c++) {
            double sa = (RIGHT[c] ? 1 : -1) * 1.15, sb = FRONT[c] ? 0.95 : -0.45;
            double lead = net.minecraft.class_3532.method_15350(8.0, 0.0, 8.0);
            double[] q = new double[3];
            for (int k = 0; k < 3; k++) {
                double base = k == 0 ? px : k == 1 ? py : pz;
                q[k] = base + r[k] * sa + u[k] * sb + vel[k] * lead;
            }
            ideal[c] = snap(w, p, q, n);
        }
        // идёт ли уже шаг в каждой диагональной паре
        boolean[] stepping = new boolean[2];
        // Computed before the loop from steps already in flight, then updated as new steps start,
        // so at most one diagonal pair moves at a time.
        for (int c = 0; c < 4; c++) if (s.foot[c].stepStart >= 0) stepping[DIAG[c]] = true;
        for (int c = 0; c < 4; c++) {
            if (busy[c]) continue;
            Foot f = s.foot[c];
            GeoBone[] bs = TentaclesGrab.chainBones(proc, c);
            if (bs == null) continue;
            double[] anim = new double[39]; // поза из анимации, в градусах
            for (int j = 0; j < 13; j++) {
                anim[j*3]   = Math.toDegrees(bs[j].getRotX());
                anim[j*3+1] = Math.toDegrees(bs[j].getRotY());
                anim[j*3+2] = Math.toDegrees(bs[j].getRotZ());
            }
            // первый кадр — берём позу анимации, кончик ставим в идеальную точку
            if (!f.init) {
                System.arraycopy(anim, 0, f.x, 0, 39);
                f.init = true;
                f.planted = true;
                f.plant = ideal[c].clone();
                f.stepStart = -1;
            }
            // шаг закончен — кончик стоит на новом месте
            if (f.stepStart >= 0) {
                if (now - f.stepStart >= STEP_TIME) {
                    f.stepStart = -1; f.plant = f.to.clone(); f.planted = true;
                }
            } else {
                // кончик далеко от идеала и другая пара не шагает — начинаем шаг
                double dx = f.plant[0] - ideal[c][0], dy = f.plant[1] - ideal[c][1], dz = f.plant[2] - ideal[c][2];
                // Diagonal gait: a foot may start a step only while the opposite pair is idle.
                // Marking its own pair lets its diagonal partner start in the same frame, so two
                // feet on a diagonal always hold the body.
                if (Math.sqrt(dx * dx + dy * dy + dz * dz) > STEP_DIST && !stepping[1 - DIAG[c]]) {
                    f.stepStart = now; f.from = f.plant.clone(); f.to = ideal[c].clone();
                    stepping[DIAG[c]] = true;
                }
            }
            double[] tgt;
            if (f.stepStart >= 0) {
                // k runs from 0 to about 1 over STEP_TIME ticks, and sin(PI*k) lifts the tip off
                // the surface by up to STEP_ARC. For example, at k = 0.5 the tip is halfway along
                // and 0.4 above the surface.
                double k = TentaclesGrab.smoothstep((now - f.stepStart) / STEP_TIME);
                tgt = new double[3];
                double arc = Math.sin(Math.PI * k) * STEP_ARC; // дуга от поверхности
                for (int q = 0; q < 3; q++)
                    tgt[q] = f.from[q] + (f.to[q] - f.from[q]) * k + n[q] * arc;
            } else tgt = f.plant;
            // цель в локальные координаты, ограниченная длиной цепи
            double[] loc = TentaclesGrab.toLocal(id, tgt[0], tgt[1], tgt[2], now, partial);
            float[] root = TentaclesGrabData.PIV[c][0];
            double ex = loc[0] - root[0], ey = loc[1] - root[1], ez = loc[2] - root[2];
            double el = Math.sqrt(ex * ex + ey * ey + ez * ez);
            // A target farther than 52 units from the chain root is pulled onto that radius along
            // the same direction, so the solver always gets a point it can reach.
            if (el > 52.0) {
                double k = 52.0 / el;
                loc = new double[]{root[0] + ex * k, root[1] + ey * k, root[2] + ez * k};
            }
            TentaclesGrab.solve(c, f.x, loc);
            for (int j = 0; j < 13; j++) {
                // The solved pose is blended with the animation pose by amount, so limbs ease
                // between animation and IK as climbing fades in or out.
                bs[j].setRotX((float) Math.toRadians(anim[j*3]   + (f.x[j*3]   - anim[j*3]  ) * amount));
                bs[j].setRotY((float) Math.toRadians(anim[j*3+1] + (f.x[j*3+1] - anim[j*3+1]) * amount));
                bs[j].setRotZ((float) Math.toRadians(anim[j*3+2] + (f.x[j*3+2] - anim[j*3+2]) * amount));
            }
        }
    }

    /** Проецирует точку на поверхность лучом против нормали n. Без попадания —
     *  точка, сдвинутая на 0.8 к поверхности. */
    private static double[] snap(net.minecraft.class_638 w, net.minecraft.class_742 p, double[] q, double[] n) {
        // The ray runs from 0.6 outside the surface to 1.6 inside it, so points slightly off or
        // behind the surface still land on it.
        net.minecraft.class_243 from = new net.minecraft.class_243(q[0] + n[0] * 0.6, q[1] + n[1] * 0.6, q[2] + n[2] * 0.6);
        net.minecraft.class_243 to = new net.minecraft.class_243(q[0] - n[0] * 1.6, q[1] - n[1] * 1.6, q[2] - n[2] * 1.6);
        net.minecraft.class_3965 hit = w.method_17742(new net.minecraft.class_3959(from, to,
                net.minecraft.class_3959.class_3960.field_17558,
                net.minecraft.class_3959.class_242.field_1348, p));
        // On a hit, the point is raised 0.05 off the surface along the normal so the tip does not
        // sink into the block.
        if (hit.method_17783() == net.minecraft.class_239.class_240.field_1332) {
            net.minecraft.class_243 h = hit.method_17784();
            return new double[]{h.field_1352 + n[0] * 0.05, h.field_1351 + n[1] * 0.05, h.field_1350 + n[2] * 0.05};
        }
        return new double[]{q[0] - n[0] * 0.8, q[1] - n[1] * 0.8, q[2] - n[2] * 0.8};
    }
}
