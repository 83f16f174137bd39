package daldelin.magic.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_746;

/**
 * Клиент ауры забвения: когда носитель ауры попадает в поле зрения в пределах
 * радиуса, в чат выводится фраза — не чаще раза за кулдаун на каждого носителя.
 * [EN] Oblivion aura client: when an aura holder comes into view within the radius,
 * a chat line is shown — at most once per cooldown for each holder.
 */
@Environment(EnvType.CLIENT)
public final class OblivionAuraClient {

    // проверка раз в PERIOD клиентских тиков
    // check every PERIOD client ticks
    private static final int PERIOD = 5;

    /**
     * Concurrent sets and maps because apply() can be called from the network handler while onTick
     * reads on the client thread.
     */
    private static final Set<UUID> HOLDERS = ConcurrentHashMap.newKeySet();
    /** носитель → время последнего показа фразы (мс)
     *  [EN] holder → time the line was last shown (ms) */
    private static final Map<UUID, Long> SHOWN = new ConcurrentHashMap<>();
    private static volatile String text =
            "Ты смотришь на это существо — и воспоминания о нём ускользают.";
    // мс — конфиг шлёт секунды
    // ms — config sends seconds
    private static volatile long cooldownMs = 600_000L;
    private static volatile double radius = 32.0;

    private static int tick;

    private OblivionAuraClient() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(OblivionAuraClient::onTick);
        // Both sets are cleared on disconnect so holders and cooldowns never carry over to the
        // next server.
        ClientPlayConnectionEvents.DISCONNECT.register((net, client) -> { HOLDERS.clear(); SHOWN.clear(); });
    }

    public static void apply(JsonObject o) {
        // The holder set is replaced wholesale on each update, not merged; a missing "aura" array
        // makes getAsJsonArray return null and the loop throws.
        HOLDERS.clear();
        JsonArray arr = o.getAsJsonArray("aura");
        for (JsonElement el : arr) {
            // Entries that are not valid UUID strings are skipped one by one without aborting the
            // rest.
            try { HOLDERS.add(UUID.fromString(el.getAsString())); } catch (Exception ignored) {}
        }
        if (o.has("auraText") && !o.get("auraText").isJsonNull()) text = o.get("auraText").getAsString();
        // Seconds are clamped to at least 0, then turned into ms: 600 s gives 600_000 ms.
        if (o.has("auraCd")) cooldownMs = Math.max(0, o.get("auraCd").getAsLong()) * 1000;
        // Radius is at least 1 block; it is compared squared, so 32 gives 1024.
        if (o.has("auraR")) radius = Math.max(1.0, o.get("auraR").getAsDouble());
    }

    private static void onTick(class_310 mc) {
        // Counter is only advanced while holders exist; with PERIOD 5 the scan runs every fifth
        // tick.
        if (HOLDERS.isEmpty() || ++tick % PERIOD != 0) return;
        class_746 me = mc.field_1724;
        if (me == null || mc.field_1687 == null || mc.method_22683() == null) return;

        long now = System.currentTimeMillis();
        double r2 = radius * radius;
        for (class_1657 other : mc.field_1687.method_18456()) {
            UUID id = other.method_5667();
            if (other == me || !HOLDERS.contains(id)) continue;
            Long last = SHOWN.get(id);
            // Cooldown is checked before the costlier view and ray tests.
            if (last != null && now - last < cooldownMs) continue;
            // наблюдатели, невидимые для нас и те, кто дальше радиуса, не считаются
            // spectators, players invisible to us and those beyond the radius don't count
            if (other.method_7325() || other.method_5756(me) || me.method_5858(other) > r2) continue;
            if (!seen(mc, me, other)) continue;
            // The time is recorded only after a successful sighting, so an unseen holder can
            // trigger the moment it becomes visible.
            SHOWN.put(id, now);
            me.method_7353(class_2561.method_43470(text).method_27695(class_124.field_1064, class_124.field_1056), false);
        }
    }

    /**
     * Виден взглядом: голова или середина тела в поле зрения камеры и
     * луч от глаз до этой точки не перекрыт блоками.
     * [EN] Seen by the view: head or mid-body in the camera's view AND a
     * clear eye→target ray.
     */
    private static boolean seen(class_310 mc, class_746 me, class_1657 other) {
        class_243 eye = me.method_33571();
        class_243 head = other.method_33571();
        // Mid-body is the feet position raised by half the entity height.
        class_243 corpus = other.method_19538().method_1031(0, other.method_17682() * 0.5, 0);
        boolean any = inView(mc, me, head) || inView(mc, me, corpus);
        // Visible means in the frustum and at least one of the two points has an unobstructed ray.
        return any && (clear(mc, me, eye, head) || clear(mc, me, eye, corpus));
    }

    /** Точка в перспективной пирамиде камеры (FOV — текущая настройка) [EN] Point in the camera's perspective frustum (FOV — current setting) */
    private static boolean inView(class_310 mc, class_746 me, class_243 target) {
        class_243 d = target.method_1020(me.method_33571());
        class_243 f = me.method_5828(1f);
        double z = d.method_1026(f);
        // Points behind or almost on the camera plane are rejected, which also avoids dividing by
        // a near-zero depth.
        if (z <= 0.05) return false;
        class_243 right = f.method_1036(new class_243(0, 1, 0));
        // When looking straight up or down the cross product with world-up vanishes, so world X is
        // used as the right axis.
        if (right.method_1027() < 1.0E-6) right = new class_243(1, 0, 0);
        right = right.method_1029();
        class_243 up = right.method_1036(f).method_1029();
        // The FOV setting is treated as the vertical full angle and halved.
        double vHalf = Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0;
        // The height is clamped to at least 1 so a zero-size window can't divide by zero.
        double aspect = (double) mc.method_22683().method_4489() / Math.max(1, mc.method_22683().method_4506());
        double tanV = Math.tan(vHalf);
        // Horizontal half-width follows from aspect: on a 1920×1080 window with FOV 70, tanV≈0.700
        // and tanH≈1.245.
        double tanH = tanV * aspect;
        return Math.abs(d.method_1026(right) / z) <= tanH && Math.abs(d.method_1026(up) / z) <= tanV;
    }

    /** Луч по визуальной форме блоков без учёта жидкостей; промах — путь свободен
     *  [EN] Ray against blocks' visual shape, ignoring fluids; a miss means the path is clear */
    private static boolean clear(class_310 mc, class_746 me, class_243 from, class_243 to) {
        class_239 hit = mc.field_1687.method_17742(new class_3959(
                from, to, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, me));
        // A null result is also treated as a clear path.
        return hit == null || hit.method_17783() == class_239.class_240.field_1333;
    }
}
