package daldelin.magic.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.OblivionAuraClient;
import daldelin.magic.client.delirium.DeliriumClient;
import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.pursuit.PursuitClient;
import daldelin.magic.client.render.HeadAnchor;
import daldelin.magic.client.render.WolfAction;
import daldelin.magic.client.state.FormState;
import daldelin.magic.client.tentacles.TentaclesAnimatable;
import daldelin.magic.client.tentacles.TentaclesClimb;
import daldelin.magic.client.tentacles.TentaclesGrab;
import daldelin.magic.client.tentacles.TentaclesGround;
import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsFlight;
import daldelin.magic.client.wings.WingsState;
import daldelin.magic.client.wings.devil.DevilAnimatable;
import daldelin.magic.client.wings.devil.DevilFx;
import daldelin.magic.client.wings.devil.DevilHornState;
import daldelin.magic.client.wings.light.LightWings;
import daldelin.magic.net.FormPayload;

/** Клиентский приёмник FormPayload: облик, действия ({@code "u"+"a"}), крылья и захват тентаклями. */
@Environment(EnvType.CLIENT)
public final class FormNetwork {

    private FormNetwork() {}

    /**
     * Handling is moved onto the client thread with execute, because the receiver runs off that
     * thread while the state stores are also read by rendering.
     */
    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(FormPayload.ID,
                (payload, context) -> context.client().execute(() -> handle(payload.data())));
        // On disconnect every per-player store is wiped, so forms, wings, horns and grabs from one
        // server never carry over into the next session.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            FormState.clear();
            HeadAnchor.clear();
            MorphState.clear();
            WingsState.clear();
            WingsAnimatable.clear();
            TentaclesAnimatable.clear();
            TentaclesGround.clear();
            TentaclesGrab.clear();
            TentaclesClimb.clear();
            LightWings.clear();
            DevilAnimatable.clear();
            DevilHornState.clear();
            DevilFx.clear();
        });
    }

    /**
     * Dispatch order matters: pursuit, delirium and aura packets are consumed first and return
     * early, and only the rest is read as form data. Any parse or type error anywhere, including
     * inside apply, is logged at debug and drops the rest of the packet.
     */
    private static void handle(byte[] raw) {
        try {
            JsonElement root = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) return;
            JsonObject obj = root.getAsJsonObject();
            if (obj.has("pursuit") && obj.get("pursuit").isJsonArray()) { PursuitClient.apply(obj); return; }
            // DeliriumClient.handle returns true when it has consumed the packet.
            if (DeliriumClient.handle(obj)) return;
            if (obj.has("aura") && obj.get("aura").isJsonArray()) { OblivionAuraClient.apply(obj); return; }
            if (obj.has("all") && obj.get("all").isJsonArray()) {
                FormState.clear();
                // полный снимок всех: сначала сбрасываем облики, крылья и рога
                WingsState.clear();
                DevilHornState.clear();
                JsonArray arr = obj.getAsJsonArray("all");
                // Non-object entries are skipped. Players absent from the snapshot end with no
                // form and no wings, because those stores were cleared above.
                for (JsonElement e : arr) if (e.isJsonObject()) apply(e.getAsJsonObject());
            } else {
                apply(obj);
            }
        } catch (Exception e) {
            DaldelinMagicSkills.LOGGER.debug("[DaldelinMagicSkills] не разобрал пакет облика", e);
        }
    }

    /**
     * Applies one player's entry. A missing or unparsable "u" drops the entry silently. An "a"
     * field makes it an action, and form, pose and wings are then left as they were.
     */
    private static void apply(JsonObject entry) {
        if (!entry.has("u")) return;
        UUID id;
        try { id = UUID.fromString(entry.get("u").getAsString()); }
        catch (IllegalArgumentException ex) { return; }

        // действие: удержание крыльев, захват тентаклями или анимация вольфа
        JsonElement act = entry.get("a");
        if (act != null && !act.isJsonNull()) {
            // A non-string "a" throws here and aborts the whole packet through the catch in
            // handle.
            String a = act.getAsString();
            if ("wings_hold".equals(a)) {
                // только для локального игрока: зафиксировать зависание
                class_310 mc = class_310.method_1551();
                if (mc.field_1724 != null && mc.field_1724.method_5667().equals(id))
                    WingsFlight.lockHover();
                return;
            }
            if ("grab".equals(a)) {
                TentaclesGrab.start(id, entry);
                return;
            }
            // A drop with "gx" also needs "gy" and "gz". If either is missing, the get call throws
            // and the packet is discarded.
            if ("drop".equals(a) && entry.has("gx")) { // отпустил блок в мир
                TentaclesGrab.stopBlock(id,
                        entry.get("gx").getAsDouble(), entry.get("gy").getAsDouble(), entry.get("gz").getAsDouble());
                return;
            }
            if ("drop".equals(a)) {                    // отпустил цель
                TentaclesGrab.stop(id,
                        entry.has("gt") && "player".equals(entry.get("gt").getAsString()));
                return;
            }
            // Any other action name is passed to WolfAction as is.
            WolfAction.play(id, a);
            return;
        }

        // облик
        JsonElement f = entry.get("f");
        String form = (f == null || f.isJsonNull()) ? null : f.getAsString();
        int morphLen = (entry.has("m") && !entry.get("m").isJsonNull()) ? entry.get("m").getAsInt() : 0;

        // есть длина морфа — запускаем его; иначе при смене облика забываем прежний морф
        boolean changed = !Objects.equals(form, FormState.get(id));
        if (morphLen > 0) MorphState.begin(id, morphLen, form != null);
        else if (changed) MorphState.forget(id);

        // крылья: обрабатываются, только если в пакете есть поле "w"
        applyWings(entry, id);

        FormState.set(id, form);
        // A missing or null "p" clears the pose rather than keeping the earlier one.
        JsonElement po = entry.get("p");
        FormState.setPose(id, (po == null || po.isJsonNull()) ? null : po.getAsString());
        // облик снят без морфа — забываем якорь головы
        if (form == null && morphLen <= 0) HeadAnchor.forget(id);
    }

    /** Применяет крыло-часть пакета ("w"/"wm"/"wk" и связанные поля), если она присутствует:
     *  включает/выключает крылья, запускает рост, обновляет рога, сложенность, ноги и лазание. */
    private static void applyWings(JsonObject entry, UUID id) {
        JsonElement w = entry.get("w");
        if (w == null || w.isJsonNull()) return;           // нет этой части → не трогаем WingsState
        boolean on = w.getAsBoolean();
        int wLen = (entry.has("wm") && !entry.get("wm").isJsonNull()) ? entry.get("wm").getAsInt() : 0;
        JsonElement wk = entry.get("wk");
        // смена вида крыльев при включении с ростом: сбрасываем состояние, чтобы новое крыло выросло заново
        if (wk != null && !wk.isJsonNull() && WingsState.setKind(id, wk.getAsString())
                && on && wLen > 0) {
            // setKind runs whenever "wk" is present, so the kind is stored even when no reset
            // follows. It returns true on a kind change. Resetting to off makes prev false below,
            // so the growth branch evicts old frames and plays the sound.
            WingsState.forget(id);
            WingsState.set(id, false);
        }
        boolean prev = WingsState.any(id);
        boolean toggled = on != prev;
        // With a growth length, the animation restarts and the sound plays even if the state did
        // not change. Without one, only an actual toggle clears the animation.
        if (wLen > 0) {
            // перед поднятием снимаем старые кадры световых и демонских крыльев
            if (on && !WingsState.any(id)) {
                LightWings.evict(id);
                // Devil wings keep frames in both DevilAnimatable and WingsAnimatable, so both are
                // evicted.
                if (WingsState.devil(id)) { DevilAnimatable.evict(id); WingsAnimatable.evict(id); }
            }
            WingsState.begin(id, wLen, on);
            wingsSound(id, on);
        } else if (toggled) {
            WingsState.forget(id);      // смена без роста: без звука
        }
        WingsState.set(id, on);
        // рога devil: гасим, если крылья выключены, не демонские или ещё растут;
        // анимация рогов — только при включённых демонских крыльях без роста и с "dhm" > 0
        if (!on || !WingsState.devil(id) || wLen > 0) DevilHornState.cancel(id);
        JsonElement dh = entry.get("dh");
        if (dh != null && !dh.isJsonNull()) {
            boolean grow = on && WingsState.devil(id) && wLen == 0
                    && entry.has("dhm") && entry.get("dhm").getAsInt() > 0;
            DevilHornState.apply(id, dh.getAsInt(), grow);
        }
        JsonElement wf = entry.get("wf");
        if (wf != null && !wf.isJsonNull()) WingsState.setFolded(id, wf.getAsBoolean());
        JsonElement wl = entry.get("wl");                   // devil-ноги
        if (wl != null && !wl.isJsonNull()) WingsState.setLegs(id, wl.getAsBoolean());
        else if (!on) WingsState.setLegs(id, false);        // снял крылья — ноги тоже
        JsonElement wc = entry.get("wc");                    // devil-climb
        if (wc != null && !wc.isJsonNull()) WingsState.setClimb(id, wc.getAsBoolean());
        else if (!on) WingsState.setClimb(id, false);       // снял крылья — climb тоже
    }

    /** Звук раскрытия/складывания крыльев. Для devil — свой эффект DevilFx, для остальных — ванильные звуки
     *  в позиции игрока. */
    private static void wingsSound(UUID id, boolean on) {
        if (WingsState.devil(id)) { DevilFx.onToggle(id, on); return; }
        class_310 mc = class_310.method_1551();
        // Returns silently when there is no world or the player is not loaded on this client.
        if (mc.field_1687 == null) return;
        class_1657 p = mc.field_1687.method_18470(id);
        if (p == null) return;
        // Sounds play 1.0 above the player's Y.
        double y = p.method_23318() + 1.0;
        float pitch = on ? 1.15F : 0.85F;                  // вверх разворачиваем, вниз складываем
        mc.field_1687.method_8486(p.method_23317(), y, p.method_23321(),
                class_3417.field_14941, class_3419.field_15248, 0.9F, pitch, false);
        // второй, тихий звук поверх основного
        if (on) {
            mc.field_1687.method_8486(p.method_23317(), y, p.method_23321(),
                    class_3417.field_26980, class_3419.field_15248, 0.55F, 1.3F, false);
        } else {
            mc.field_1687.method_8486(p.method_23317(), y, p.method_23321(),
                    class_3417.field_19344, class_3419.field_15248, 0.55F, 1.6F, false);
        }
    }
}
