package daldelin.magic.client.fire;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.dark.DarkClient;
import daldelin.magic.client.fire.fx.ClientFireFx;
import daldelin.magic.client.fire.net.FireNet;
import daldelin.magic.client.fire.particle.FireParticles;
import daldelin.magic.client.fire.render.FireRenderer;
import daldelin.magic.client.wings.WingsControls;

/**
 * Клиентская часть огня: по клавишам глаголов шлёт на сервер ввод ({@code FireNet.input}) и
 * взгляд ({@code FireNet.gaze}), принимает пакеты состояния/FX и ведёт клиентские эффекты.
 * Точки входа — {@link #init()}, {@link #get()}, {@link #log(String)}, {@link #shake(float, class_243)}.
 */
@Environment(EnvType.CLIENT)
public final class FireClient {

    private static final FireClient INSTANCE = new FireClient();

    /** Трансиентный FX: вспышки/кольца, умирающие по возрасту. */
    @Environment(EnvType.CLIENT)
    public static final class Transient {
        public final class_243 pos;
        public final float size;
        public final boolean ring;
        public final boolean ult;
        public int age;
        public final int life;
        Transient(class_243 pos, float size, boolean ring, boolean ult, int life) {
            this.pos = pos; this.size = size; this.ring = ring; this.ult = ult; this.life = life;
        }
    }

    // === состояние игрока (из state-пакета) ===
    /** огонь игроку разрешён */
    public boolean granted;
    /** стена сейчас рисуется */
    public boolean drawingWall;
    /** остаток бюджета стены */
    public float wallBudget;
    /** прогресс раздувания (0..1) */
    public float inflateProgress;

    // === FX ===
    /** Сводка сфер из state-пакета, раскладка {@code [id, stage, mega, state, slot]} (см. {@link #readState}). */
    public final List<int[]> swarmInfo = new ArrayList<>();
    /** FX по id; создаются spawn-пакетом. */
    public final Map<Integer, ClientFireFx> fx = new HashMap<>();
    /** трансиентные вспышки/кольца. */
    public final List<Transient> transients = new ArrayList<>();

    // === ввод ===
    /** прошлое состояние каждого глагола — для детекта нажатия/отпускания */
    private final boolean[] was = new boolean[8];
    /** hello уже отправлен на этом подключении. */
    private boolean helloSent;
    /** сила тряски экрана */
    public float shakeMag;

    public FireClient() { }

    public static FireClient get() { return INSTANCE; }

    public static void init() {
        FireNet.registerReceiver();
        ClientTickEvents.END_CLIENT_TICK.register(get()::clientTick);
        WorldRenderEvents.AFTER_ENTITIES.register(FireRenderer::render);
        DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] огонь: клавиши глаголов — в панели умений Oblik");
    }

    /** клиентский тик: ввод, взгляд, FX. */
    public void clientTick(class_310 mc) {
        class_746 cp = mc.field_1724;
        // With no world or no player, effects are cleared and hello is rearmed, so the next
        // connection sends it again.
        if (mc.field_1687 == null || cp == null) {
            // вышли в меню / отключились — сбрасываем эфемерное; после входа hello уйдёт заново.
            if (!fx.isEmpty()) fx.clear();
            transients.clear();
            helloSent = false;
            return;
        }
        // Hello is sent once per connection, and only when FireNet reports it can send; until then
        // it is retried every tick.
        if (!helloSent && FireNet.canSend()) { FireNet.hello(); helloSent = true; }

        // === нажатие/отпускание глагола уходит пакетом с флагами:
        // 1 — присед (клавиша или состояние), 2 — на земле, 4 — есть движение.
        // при отсоединённом управлении (WingsControls) клавиши тела не читаются.
        boolean bodyKeys = !WingsControls.detached(mc, cp);
        long handle = mc.method_22683().method_4490();
        for (int verb = 0; verb < FireBinds.IDS.length; verb++) {
            int key = FireBinds.key(verb);
            // A verb counts as held only when no screen is open, body keys are readable and the
            // verb has a key bound. Opening a screen therefore sends a release for every held
            // verb.
            boolean now = mc.field_1755 == null && bodyKeys && key != -1 && class_3675.method_15987(handle, key);
            // Packets are sent only on edges, not every tick; was[] holds the last state sent for
            // each verb.
            if (now != was[verb]) {
                was[verb] = now;
                // Example: crouching on the ground while moving gives 1|2|4 = 7.
                int flags = (mc.field_1690.field_1832.method_1434() || cp.method_5715() ? 1 : 0)
                        | (cp.method_24828() ? 2 : 0)
                        | (cp.field_3913 != null && (cp.field_3913.field_3905 != 0 || cp.field_3913.field_3907 != 0) ? 4 : 0);
                FireNet.input(verb, now, cp.method_36454(), cp.method_36455(), flags);
            }
        }

        // STREAM (глагол 5) рисуется локально лучом; длина растёт с этапом сфер в состоянии 0.
        if (was[FireNet.KEY_STREAM]) {
            int maxStage = 0;
            // si[3] is the state and si[1] the stage in the swarmInfo layout. The beam grows 0.9
            // per stage, so stage 3 gives 5.5 + 2.7 = 8.2.
            for (int[] si : swarmInfo) if (si[3] == FireNet.SP_ORBIT) maxStage = Math.max(maxStage, si[1]);
            FireParticles.stream(cp.method_33571(), cp.method_5828(1f), 5.5f + maxStage * 0.9f);
        }

        // === пока держится глагол — раз в 2 тика шлём взгляд и режим ===
        boolean holding = was[FireNet.KEY_WALL] || was[FireNet.KEY_PLACE] || was[FireNet.KEY_STREAM] || was[FireNet.KEY_SPARK];
        // Uses the player's tick counter, so gaze goes out every other tick.
        if (holding && cp.field_6012 % 2 == 0) {
            int flags = (cp.method_5715() ? 1 : 0) | (cp.method_24828() ? 2 : 0);
            FireNet.gaze(cp.method_36454(), cp.method_36455(), flags);
        }

        // === клиентские FX: тик, удаление завершённых, старение трансиентов ===
        List<Integer> dead = new ArrayList<>();
        for (ClientFireFx f : fx.values()) {
            f.tick();
            if (f.done()) dead.add(f.id);
        }
        for (int id : dead) fx.remove(id);
        // Iterates backwards so that remove(i) does not skip the next element.
        for (int i = transients.size() - 1; i >= 0; i--) {
            Transient t = transients.get(i);
            t.age++;
            // Removed only when age exceeds life, so a transient lives for life + 1 ticks.
            if (t.age > t.life) transients.remove(i);
        }
    }

    /** рисует трансиенты: кольцо или взрыв по доле прожитой жизни. */
    public void renderTransients(FireRenderer.Ctx c) {
        for (Transient t : transients) {
            // td is added for interpolation between ticks. lt can slightly exceed 1 on the last
            // tick.
            float lt = (t.age + c.td) / t.life;
            if (t.ring) FireRenderer.ring(c, t.pos, t.size, lt);
            else FireRenderer.explosion(c, t.pos, t.size, lt);
        }
    }

    // ======================================================================
    // ===== чтение входящих пакетов (receiver'ы в FireNet) =====
    // ======================================================================

    public void readState(DataInputStream in) throws IOException {
        granted = in.readByte() != 0;
        // The count is a signed byte, so anything above 127 reads as negative and the loop does
        // not run.
        int n = in.readByte();
        swarmInfo.clear();
        for (int i = 0; i < n; i++) {
            int id = in.readInt(); int stage = in.readByte(); int mega = in.readByte();
            int state = in.readByte(); int slot = in.readByte();
            swarmInfo.add(new int[]{id, stage, mega, state, slot});
            // если сфера уже заспавнена — обновим её мету
            ClientFireFx f = fx.get(id);
            if (f instanceof ClientFireFx.Sphere s) {
                s.stage = stage; s.mega = mega != 0; s.state = (byte) state; s.slot = slot;
            }
        }
        drawingWall = in.readByte() != 0;
        wallBudget = in.readFloat();
        inflateProgress = in.readFloat();
    }

    public void readSpawn(DataInputStream in) throws IOException {
        // The header fields are read before the type is checked, so the stream position stays
        // consistent even when the type is unknown.
        int id = in.readInt(); byte type = in.readByte(); int owner = in.readInt();
        class_243 pos = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        ClientFireFx f = switch (type) {
            case FireNet.FX_SPHERE -> new ClientFireFx.Sphere();
            case FireNet.FX_WALL -> new ClientFireFx.WallSeg();
            case FireNet.FX_MINE -> new ClientFireFx.Mine();
            default -> null; // неизвестный тип — игнор
        };
        if (f == null) return;
        // prev equals pos at spawn, so the first frame does not interpolate from the origin.
        f.id = id; f.ownerEid = owner; f.pos = pos; f.prev = pos;
        f.read(in);
        fx.put(id, f);
    }

    public void readUpdate(DataInputStream in) throws IOException {
        // The type byte must still be consumed to keep the field order of the stream intact.
        int id = in.readInt(); in.readByte(); // тип здесь не нужен
        class_243 pos = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        ClientFireFx f = fx.get(id);
        // An unknown id returns before f.readUpdate, so the rest of that packet's payload stays
        // unread.
        if (f == null) return; // FX ещё не известен — пропускаем
        // The previous position is kept for render interpolation between updates.
        f.prev = f.pos; f.pos = pos;
        f.readUpdate(in);
    }

    public void readEnd(DataInputStream in) throws IOException {
        int id = in.readInt(); byte reason = in.readByte();
        class_243 at = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        ClientFireFx f = fx.get(id);
        if (f != null) f.onEnd(reason, at);
    }

    public void readEvent(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        int entity = in.readInt();
        class_243 at = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        float p0 = in.readFloat(); float p1 = in.readFloat();
        switch (kind) {
            case FireNet.EV_EXPLOSION -> {
                // p1 acts as a flag for the ult explosion, and an ult transient lives twice as
                // long (22 ticks instead of 11).
                boolean ult = p1 > 0.5f;
                transients.add(new Transient(at, p0, false, ult, ult ? 22 : 11));
                FireParticles.explosion(at, p0, ult);
                // тряска: у ult фиксированная, иначе растёт с размером взрыва (не выше 0.3)
                shake(ult ? 0.55f : Math.min(0.3f, 0.06f + p0 * 0.05f), at);
            }
            case FireNet.EV_RING, FireNet.EV_KNOCK -> {
                // Kind 5 (EV_KNOCK) is the ult variant of the ring.
                transients.add(new Transient(at, p0, true, kind == FireNet.EV_KNOCK, 12));
                FireParticles.ring(at, p0);
            }
            case FireNet.EV_SPARKS -> {
                // p0 is the ember count, compared as a float, so 2.5 produces 3 embers.
                for (int k = 0; k < p0; k++) FireParticles.ember(at.field_1352 + (Math.random() - .5) * 0.6,
                        at.field_1351 + 0.4 + Math.random() * 0.6, at.field_1350 + (Math.random() - .5) * 0.6,
                        (Math.random() - .5) * 0.2, 0.2 + Math.random() * 0.3, (Math.random() - .5) * 0.2);
            }
            case FireNet.EV_ABSORB -> {
                class_310 mc = class_310.method_1551();
                class_1297 owner = mc.field_1687 != null ? mc.field_1687.method_8469(entity) : null;
                // If the owner entity is not found on the client, the absorb starts 1.4 above the
                // event point instead.
                class_243 from = owner != null ? owner.method_19538().method_1031(0, 1.4, 0) : at.method_1031(0, 1.4, 0);
                FireParticles.absorb(from, at);
                transients.add(new Transient(at, 1.2f, false, false, 8));
            }
            case FireNet.EV_STREAM -> {
                // луч стрима от глаз владельца; p0 — длина
                class_310 mc = class_310.method_1551();
                class_1297 owner = mc.field_1687 != null ? mc.field_1687.method_8469(entity) : null;
                // Without a known owner the beam is not drawn at all.
                if (owner != null) FireParticles.stream(owner.method_33571(), owner.method_5828(1f), p0);
            }
            default -> { }
        }
    }

    /** сообщение игроку над хотбаром. */
    public void log(String s) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && s != null && !s.isEmpty())
            mc.field_1724.method_7353(class_2561.method_43470(s).method_27692(class_124.field_1065), true);
    }

    /** тряска экрана, затухающая с расстоянием: от 18 блоков и дальше — ноль. */
    public void shake(float mag, class_243 at) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        double d = mc.field_1724.method_19538().method_1022(at);
        // The falloff is linear: at 9 blocks f = 0.5, and at 18 or more it is 0.
        float f = (float) Math.max(0.0, 1.0 - d / 18.0);
        // Takes the maximum rather than adding, so overlapping shakes do not stack above the
        // strongest one.
        if (f > 0f) DarkClient.get().shakeMag = Math.max(DarkClient.get().shakeMag, mag * f);
    }
}
