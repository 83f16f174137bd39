/*
 * Keeps client-side dark-skill state as the latest server packets set it, and turns those packets
 * into effects. readState fills the public fields and stamps lastStateMs. readSpawn, readUpdate
 * and readEnd create, move and retire ClientFx entries in the fx map by id, while readEvent fires
 * one-off particles, waves, shakes and emotes. clientTick, registered in init, sends hello once
 * and sends an input packet whenever a verb key changes state. It also ticks and prunes the
 * effects, decays the shake and clears shadowView, merged and sunk once no state packet has come
 * for more than 3000 ms.
 */
package daldelin.magic.client.dark;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.DaldelinParticles;
import daldelin.magic.client.dark.anim.DarkEmotes;
import daldelin.magic.client.dark.fx.ClientFx;
import daldelin.magic.client.dark.fx.Transients;
import daldelin.magic.client.dark.net.DarkNet;
import daldelin.magic.client.dark.particle.DarkParticles;
import daldelin.magic.client.dark.render.FxRenderer;
import daldelin.magic.client.dark.render.HudOverlay;
import daldelin.magic.client.wings.WingsControls;

/**
 * Клиентская часть тьмы: состояние от сервера, FX-конвейер (ClientFx),
 * клавиши через OblikBinds, HUD, тряска камеры, свои эмоции.
 */
@Environment(EnvType.CLIENT)
public final class DarkClient {

    /**
     * The single shared instance; init registers its clientTick, so the state the packet readers
     * write is the state the tick reads.
     */
    private static final DarkClient INSTANCE = new DarkClient();

    public static DarkClient get() { return INSTANCE; }

    /**
     * Only readState sets these fields, apart from the timeout in clientTick, which clears
     * shadowView, merged and sunk.
     */
    public boolean granted, rp, shadowView, merged, sunk, cocoon;
    public boolean pack, mawHeld, healing;
    public boolean packToMaw;
    public float   shadowLeft;
    public float   interceptProg;
    public int     hand;
    public class_243 shadowViewPos = class_243.field_1353;
    public float mergeLeft, chargeK, pathDeg;
    public int chargeMode;
    public byte hint;

    /** Момент последнего получения state-пакета — для fail-open по таймауту. */
    public long lastStateMs = 0L;
    /**
     * Reset whenever field_1687 or field_1724 is null, so each new session sends hello again once
     * DarkNet.canSend allows.
     */
    private boolean helloSent = false;

    /**
     * Holds the strongest recent shake request and is multiplied by 0.78 each tick, snapping to
     * zero below 0.005; a 0.3 shake takes 17 ticks to reach zero.
     */
    public float shakeMag = 0f; // сила тряски камеры, угасает
    public float mergeCam = 0f;

    /**
     * Keyed by the id from readSpawn; a second spawn with the same id replaces the earlier entry.
     */
    public final Map<Integer, ClientFx> fx = new HashMap<>();

    // ===== лог =====

    @Environment(EnvType.CLIENT)
    public record Line(String text, long at) {
    }

    public final List<Line> log = new ArrayList<>();

    public void log(String s) {
        log.add(new Line(s, System.currentTimeMillis()));
        class_310 mc = class_310.method_1551();
        // Only a non-null, non-empty message is shown, and only while field_1724 exists; the Line
        // is recorded either way.
        if (mc.field_1724 != null && s != null && !s.isEmpty())
            mc.field_1724.method_7353(net.minecraft.class_2561.method_43470(s).method_27692(net.minecraft.class_124.field_1065), true);
    }

    // ===== инициализация =====

    public static void init() {
        // particle factories
        ParticleFactoryRegistry.getInstance().register(DaldelinParticles.DARK_SMOKE, DarkParticles.Smoke.Factory::new);
        ParticleFactoryRegistry.getInstance().register(DaldelinParticles.DARK_GLOW,  DarkParticles.Glow.Factory::new);
        ParticleFactoryRegistry.getInstance().register(DaldelinParticles.DARK_BURST, DarkParticles.Burst.Factory::new);
        ParticleFactoryRegistry.getInstance().register(DaldelinParticles.DARK_SHARD, DarkParticles.Shard.Factory::new);
        // сеть
        DarkNet.registerReceiver();
        // клиент-тик
        ClientTickEvents.END_CLIENT_TICK.register(get()::clientTick);
        // рендер FX + HUD
        WorldRenderEvents.AFTER_ENTITIES.register(FxRenderer::render);
        HudRenderCallback.EVENT.register(
                (ctx, tc) -> HudOverlay.render(ctx, tc.method_60637(false)));
        DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] тьма: клавиши глаголов — в панели умений Oblik (своих KeyBinding нет)");
    }

    // ===== тряска камеры =====

    public void shake(float mag, class_243 at) {
        // масштабируем по расстоянию до игрока
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        // The request fades linearly with distance and is dropped at 18 or more: at distance 9 a
        // magnitude of 0.3 becomes 0.3 × 0.5 = 0.15.
        double d = mc.field_1724.method_19538().method_1022(at);
        float f = (float) Math.max(0.0, 1.0 - d / 18.0);
        if (f > 0f) {
            // Taking the max means overlapping shakes don't add up; the strongest wins and then
            // decays in clientTick.
            shakeMag = Math.max(shakeMag, mag * f);
        }
    }

    // ===== тик =====

    private final boolean[] was = new boolean[5];

    /**
     * These indices address both the was array and OblikBinds.IDS, so their order must match
     * dark.dymka through dark.hand.
     */
    public static final int KEY_DYMKA = 0;
    public static final int KEY_SHADOW = 1;
    public static final int KEY_MAW = 2;
    public static final int KEY_COCOON = 3;
    public static final int KEY_HAND = 4;

    public void clientTick(class_310 mc) {
        // With no world or player, effects, transients and emotes are dropped and the emote edge
        // flags reset, so nothing stale reaches the next session.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            if (!fx.isEmpty()) {
                fx.clear();
            }
            Transients.clear();
            DarkEmotes.clear();
            helloSent = false;
            wasShadowView = false;
            wasIntercept = false;
            return;
        }
        // hello, как только канал доступен
        if (!helloSent && DarkNet.canSend()) {
            DarkNet.hello();
            helloSent = true;
        }

        // клавиши → input-пакеты при смене состояния; все выключены,
        // если тело отстёгнуто от игрока.
        class_746 p = mc.field_1724;
        long win = mc.method_22683().method_4490();
        boolean bodyKeys = !WingsControls.detached(mc, p);
        for (int verb = 0; verb < 5; verb++) {
            int key = OblikBinds.key(verb);
            // A verb counts as held only when field_1755 is null, the body is not detached and a
            // key is bound; a packet goes out only when this differs from was, so a held key sends
            // one press and one release.
            boolean now = mc.field_1755 == null && bodyKeys && key != -1
                    && class_3675.method_15987(win, key);
            if (now != was[verb]) {
                was[verb] = now;
                // mods packs three bits: 1 when field_1832 is pressed or method_5715 holds, 2 when
                // method_24828 holds, 4 when field_3913 has a non-zero field_3905 or field_3907;
                // for example, bits 1 and 2 together give 3.
                int mods = (mc.field_1690.field_1832.method_1434() || p.method_5715() ? 1 : 0)
                        | (p.method_24828() ? 2 : 0)
                        | (p.field_3913 != null && (p.field_3913.field_3905 != 0 || p.field_3913.field_3907 != 0) ? 4 : 0);
                DarkNet.input(verb, now, p.method_36454(), p.method_36455(), mods);
            }
        }

        Transients.tick();
        DarkEmotes.tick();
        syncOwnEmotes(mc);
        // тряска угасает
        shakeMag *= 0.78f;
        if (shakeMag < 0.005f) {
            shakeMag = 0f;
        }

        // тик FX
        List<Integer> dead = new ArrayList<>();
        for (ClientFx f : fx.values()) {
            f.tick();
            if (f.done()) {
                dead.add(f.id);
            }
        }
        for (int id : dead) {
            fx.remove(id);
        }

        // fail-open: давно нет обновлений — снять эффекты
        if (System.currentTimeMillis() - lastStateMs > 3000) {
            shadowView = false;
            merged = false;
            sunk = false;
        }
    }

    // ===== свои эмоции =====
    // Позы своего игрока запускаем сами по последнему состоянию от сервера.
    private boolean wasShadowView, wasIntercept;

    /**
     * Runs only while the last state is under 3000 ms old. The intercept and shadow-view poses are
     * edge-triggered through wasIntercept and wasShadowView, so each start and stop is sent once
     * per change, while the charge pose is re-held every tick.
     */
    private void syncOwnEmotes(class_310 mc) {
        class_746 me = mc.field_1724;
        if (me == null) {
            return;
        }
        int eid = me.method_5628();
        boolean live = System.currentTimeMillis() - lastStateMs < 3000;
        // заряд дымки: держим позу, пока свой штрих не закончился
        if (live && chargeMode == 1) {
            for (ClientFx f : fx.values()) {
                // hold is called once for each unfinished Stroke this entity owns, with the full
                // pose once chargeK exceeds 0.7.
                if (f instanceof ClientFx.Stroke s && s.ownerEid == eid && !s.ended) {
                    DarkEmotes.hold(eid, DarkEmotes.Skill.DYMKA,
                            chargeK > 0.7f ? "dark_charge_full" : "dark_charge_hold");
                }
            }
        }
        // перехват: поза на всё время, пока идёт прогресс
        boolean icept = live && interceptProg > 0.01f;
        if (icept && !wasIntercept) {
            DarkEmotes.hold(eid, DarkEmotes.Skill.INTERCEPT, "dark_intercept_hold");
        }
        if (!icept && wasIntercept) {
            DarkEmotes.release(eid, DarkEmotes.Skill.INTERCEPT, null);
        }
        wasIntercept = icept;
        // shadowview: поза тела, пока включён обзор тенью
        boolean sv = live && shadowView;
        if (sv && !wasShadowView) {
            DarkEmotes.full(eid, "dark_shadowview_hold");
        }
        if (!sv && wasShadowView) {
            DarkEmotes.stopBody(eid);
        }
        wasShadowView = sv;
    }

    // ===== пакеты =====

    public void readState(DataInputStream in) throws IOException {
        // Order and widths must match the server's writer byte for byte, since a single shift
        // misreads every later field; hand and chargeMode come from signed bytes, so values above
        // 127 read as negative.
        granted = in.readByte() != 0;
        rp = in.readByte() != 0;
        hand = in.readByte();
        shadowView = in.readByte() != 0;
        shadowViewPos = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        merged = in.readByte() != 0;
        mergeLeft = in.readFloat();
        sunk = in.readByte() != 0;
        chargeMode = in.readByte();
        chargeK = in.readFloat();
        pathDeg = in.readFloat();
        hint = in.readByte();
        cocoon = in.readByte() != 0;
        pack = in.readByte() != 0;
        mawHeld = in.readByte() != 0;
        healing = in.readByte() != 0;
        packToMaw = in.readByte() != 0;
        shadowLeft = in.readFloat();
        interceptProg = in.readFloat();
        // Stamped only after the whole packet has been read; a short packet throws before this
        // line and leaves the timeout running.
        lastStateMs = System.currentTimeMillis();
    }

    public void readSpawn(DataInputStream in) throws IOException {
        int id = in.readInt();
        byte type = in.readByte();
        int owner = in.readInt();
        class_243 origin = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        // When create returns null, the packet's type-specific bytes are left unread and nothing
        // is stored.
        ClientFx f = ClientFx.create(type, id, owner, origin);
        if (f == null) {
            return;
        }
        f.readSpawn(in);
        fx.put(id, f);
    }

    public void readUpdate(DataInputStream in) throws IOException {
        int id = in.readInt();
        byte type = in.readByte();
        class_243 anchor = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        ClientFx f = fx.get(id);
        // An update is ignored if the id is unknown or its type byte differs from the stored
        // effect's, so a reused id of another kind never gets a foreign payload.
        if (f == null || f.type() != type) {
            return;
        }
        f.setPos(anchor);
        f.readUpdate(in);
    }

    public void readEnd(DataInputStream in) throws IOException {
        int id = in.readInt();
        byte reason = in.readByte();
        class_243 at = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        ClientFx f = fx.get(id);
        if (f == null) {
            return;
        }
        // If onEnd leaves the effect not done, it stays in fx and clientTick removes it once
        // done() returns true.
        f.onEnd(reason, at);
        if (f.done()) {
            fx.remove(id);
        }
    }

    public void readEvent(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        int ownerEid = in.readInt();
        class_243 at = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
        float a = in.readFloat();
        float b = in.readFloat();
        // Kinds not listed, such as 4, do nothing; a and b carry different meanings per kind.
        switch (kind) {
            case 0 -> {
                // b is a count floored at 1: b = 0.4 gives 1 puff, b = 3.7 gives 3.
                DarkParticles.puff(at, (int) Math.max(1, b), a, 0.8f, 1.2f, 0.6);
            }
            case 1 -> {
                // всплеск-телепорт: дым + кольцо + тряска
                DarkParticles.puff(at, (int) Math.max(1, b), a, 0.9f, 1.4f, 1.6);
                Transients.groundWave(at, 2.2f, 7);
                shake(0.3f, at);
                DarkEmotes.full(ownerEid, "dark_swap");
            }
            case 2 -> {
                DarkParticles.sphereBurst(at, 20, 4.5);
                DarkParticles.shards(at, 8, 3.0, true);
                Transients.wave(at, 1.5f, 6);
                shake(0.25f, at);
            }
            case 3 -> {
                DarkParticles.eyes(at.field_1352, at.field_1351, at.field_1350, a, b);
            }
            case 5 -> {
                // лечение: поза держится a секунд
                DarkEmotes.hold(ownerEid, DarkEmotes.Skill.HEAL, "dark_heal_hold");
                // a is in seconds and converted at 20 ticks per second, so a = 2.5 releases the
                // pose after 50 ticks.
                DarkEmotes.later((int) (a * 20), () ->
                        DarkEmotes.release(ownerEid, DarkEmotes.Skill.HEAL, null));
            }
            case 6 -> {
                // захват, затем удержание позы руки
                DarkEmotes.oneshot(ownerEid, "dark_catch", false);
                // The hand hold starts 3 ticks after the catch oneshot, so the two poses run one
                // after the other.
                DarkEmotes.later(3, () ->
                        DarkEmotes.hold(ownerEid, DarkEmotes.Skill.HAND, "dark_hand_hold"));
            }
            default -> {
            }
        }
    }
}
