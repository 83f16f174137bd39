package daldelin.magic.client.pursuit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import daldelin.magic.DaldelinMagicSkills;

/**
 * Клиентская сторона: получает отметки группы и отдаёт их Xaero Minimap и
 * Xaero World Map как «трекеры игроков». Без Xaero модуль тихо не делает ничего.
 */
@Environment(EnvType.CLIENT)
public final class PursuitClient {

    @Environment(EnvType.CLIENT)
    public record Mark(UUID id, double x, double y, double z, class_5321<class_1937> dim) {
    }

    // Текущая группа — одинаковая для MiniMap и WorldMap-трекеров.
    private static volatile List<Mark> marks = List.of();
    public static List<Mark> marks() { return marks; }

    /**
     * A registration attempt: true when done, false to retry on the next tick; may throw.
     */
    @Environment(EnvType.CLIENT)
    private interface Registration { boolean run() throws Throwable; }
    private static boolean minimapDone;
    private static boolean worldMapDone;

    private PursuitClient() {
    }

    public static void init() {
        // Leaving a server drops the old group so its marks never show on the next server.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> marks = List.of());
        // Регистрируемся в Xaero на тиках клиента, пока не получится.
        // An absent mod counts as already done, so its register class is never touched and needs
        // no Xaero on the classpath.
        minimapDone = !FabricLoader.getInstance().isModLoaded("xaerominimap");
        worldMapDone = !FabricLoader.getInstance().isModLoaded("xaeroworldmap");
        if (minimapDone && worldMapDone) return;
        // Retried every tick until both are done, since Xaero may set up its tracker systems later
        // than this init.
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            if (!minimapDone) minimapDone = tryRegister("minimap", XaeroMinimapPursuit::register);
            if (!worldMapDone) worldMapDone = tryRegister("worldmap", XaeroWorldMapPursuit::register);
        });
    }

    private static boolean tryRegister(String what, Registration registration) {
        try {
            if (registration.run()) {
                DaldelinMagicSkills.LOGGER.info("[DaldelinMagicSkills] pursuit: метки подключены к Xaero " + what);
                return true;
            }
        } catch (Throwable t) {
            DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] pursuit: не подключился к Xaero " + what + ": " + t);
            // A failure is logged once and marked done, otherwise the same exception would be
            // logged on every tick.
            return true; // не ретраим вечно при ошибке
        }
        return false;
    }

    public static void apply(JsonObject o) {
        JsonArray arr = o.getAsJsonArray("pursuit");
        // Throws if the message has no "pursuit" array; the caller sees that exception and the
        // current marks stay as they were.
        List<Mark> list = new ArrayList<>(arr.size());
        for (JsonElement el : arr) {
            try {
                JsonObject m = el.getAsJsonObject();
                class_2960 dim = class_2960.method_60654(m.get("d").getAsString());
                list.add(new Mark(UUID.fromString(m.get("u").getAsString()),
                        m.get("x").getAsDouble(), m.get("y").getAsDouble(), m.get("z").getAsDouble(),
                        class_5321.method_29179(class_7924.field_41223, dim)));
            } catch (Exception ignored) {
            }
        }
        // Publishes an immutable snapshot in one volatile write, so tracker iterators on the
        // render thread never see a half-built list.
        marks = List.copyOf(list);
    }
}
