package daldelin.magic.client.wings.light;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_3300;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsState;

/** Крылья света: меш, скелет, клипы и анимация по игрокам. */
@Environment(EnvType.CLIENT)
public final class LightWings {

    /** Клип, которым тёмные крылья играют состояние покоя. */
    public static final String DARK_OPEN = "animation.wings.open";

    private static final String MESH = "wings_light/mesh.json";
    private static final String CLIPS = "wings_light/clips.json";

    /** Тёмные крылья: своя меш и, если лежат, свои клипы. */
    private static final String DARK_MESH = "wings_dark/mesh.json";
    /** Меш тёмных крыльев в позе покоя. */
    private static final String DARK_REST_MESH = "wings_dark/rest_mesh.json";
    private static final String DARK_CLIPS = "wings_dark/clips.json";

    private static volatile LightRig rig;
    private static volatile LightRig darkRig;
    /** Тёмный скелет в позе покоя; null — ассет не загружен. */
    private static volatile LightRig darkRestRig;
    /** сиденье: y, scale-множитель, z — задаётся полем seat в wings_light/clips.json */
    private static volatile float[] seat = {-3f, 0.88f, 1f};
    private static final Map<String, Integer> PERIODS = new ConcurrentHashMap<>();

    private LightWings() {}

    public static LightRig rig() { return rig; }

    public static LightRig darkRig() { return darkRig; }

    /** Тёмный скелет в позе покоя или null. */
    public static LightRig darkRestRig() { return darkRestRig; }

    /**
     * Reloads every rig from resources. If the light mesh or clips are missing, or anything
     * throws, all three rigs become null, but seat and the periods from the last good load are
     * kept.
     */
    public static void load(class_3300 manager) {
        try {
            var mesh = read(manager, MESH);
            var clips = read(manager, CLIPS);
            if (mesh == null || clips == null) {
                DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] нет ассетов крыльев света ({}, {})",
                        MESH, CLIPS);
                rig = null;
                darkRestRig = null;
                darkRig = null;
                return;
            }
            // The light rig is set before the dark rigs load, so a failed dark mesh leaves light
            // wings working.
            rig = new LightRig(mesh, clips);
            // тёмные крылья: своя меш, клипы — свои когда лежат, иначе общие
            var darkClips = read(manager, DARK_CLIPS);
            // Missing dark clips fall back to the light clips, so both rigs share one set of clip
            // names.
            if (darkClips == null) darkClips = clips;
            darkRig = loadDark(manager, DARK_MESH, darkClips);
            // тёмные крылья в позе покоя
            darkRestRig = loadDark(manager, DARK_REST_MESH, darkClips);
            // Without a seat field the previous seat stays, starting from the defaults above.
            if (clips.has("seat")) {
                var st = clips.getAsJsonObject("seat");
                seat = new float[]{st.get("y").getAsFloat(), st.get("scale").getAsFloat(), st.get("z").getAsFloat()};
            }
            // Periods are rebuilt only on a successful load; a state not listed reads as 0.
            PERIODS.clear();
            if (clips.has("periods")) {
                for (var e : clips.getAsJsonObject("periods").entrySet()) PERIODS.put(e.getKey(), e.getValue().getAsInt());
            }
            // Cached poses come from the old rig and may not fit the new one, so they are dropped.
            ANIMS.clear();
        } catch (Exception e) {
            DaldelinMagicSkills.LOGGER.error("[DaldelinMagicSkills] крылья света не загрузились", e);
            rig = null;
            darkRestRig = null;
            darkRig = null;
        }
    }

    /** Один тёмный rig на заданной меши с переданными клипами; null если ассета нет
        или загрузка упала. */
    private static LightRig loadDark(class_3300 manager, String meshPath,
                                     JsonObject clips) {
        // A failed dark rig returns null and never affects the light rig.
        try {
            var mesh = read(manager, meshPath);
            if (mesh == null) {
                DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] нет сетки тёмных крыльев ({})", meshPath);
                return null;
            }
            return new LightRig(mesh, clips);
        } catch (Exception e) {
            DaldelinMagicSkills.LOGGER.error("[DaldelinMagicSkills] тёмные крылья не загрузились", e);
            return null;
        }
    }

    /**
     * Returns null only when the resource is absent; bad JSON or a non-object root throws to the
     * caller.
     */
    private static JsonObject read(class_3300 manager, String path) throws Exception {
        var res = manager.method_14486(DaldelinMagicSkills.id(path));
        if (res.isEmpty()) return null;
        try (var r = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public static float[] seat() { return seat; }

    public static int period(String state) { return PERIODS.getOrDefault(state, 0); }

    /** Какой клип играть по стейту игрока: у тёмных крыльев rest заменяется
        на open, у обычных folded — на rest. */
    public static String state(class_1297 e) {
        // Dark wings show open in place of rest; other wings show rest in place of folded. Any
        // other state passes through unchanged.
        String s = WingsAnimatable.state(e);
        if (e != null && WingsState.dark(e.method_5667())) {
            return "animation.wings.rest".equals(s) ? "animation.wings.open" : s;
        }
        // обычные: rest вместо folded
        return "animation.wings.folded".equals(s) ? "animation.wings.rest" : s;
    }

    // --- пер-игрок рантайм-анимация ---
    @Environment(EnvType.CLIENT)
    private static final class Anim {
        String state;
        double switchTick;
        float[] from;
        float[] cur;
        float[] target;
    }

    private static final Map<UUID, Anim> ANIMS = new ConcurrentHashMap<>();
    /**
     * Поза крыльев игрока на момент now: клип состояния, а после смены
     * состояния — линейный переход от прежней позы к первому кадру клипа.
     */
    public static float[] pose(LightRig r, UUID id, String state, double now) {
        // An unknown state falls back to rest, and that fallback becomes the tracked state.
        var clip = r.clips.get(state);
        if (clip == null) {
            state = "animation.wings.rest";
            clip = r.clips.get(state);
        }
        // One Anim per player id, kept until evict or clear. The returned array is that entry's
        // own buffer, so callers should not keep it across calls.
        var a = ANIMS.computeIfAbsent(id, k -> new Anim());
        if (a.cur == null) { a.cur = r.restPose(); a.target = r.restPose(); }
        // With neither clip present, the current pose is returned unchanged and no state switch is
        // recorded.
        if (clip == null) return a.cur; // нет ни своего стейта, ни rest — держим позу
        // длительность перехода в тиках
        double transition = 12;
        if (!state.equals(a.state)) {
            // The first state a player ever gets has no old pose, so it snaps straight to the
            // first frame.
            a.from = a.state == null ? null : a.cur.clone();
            a.switchTick = now;
            a.state = state;
        }
        double el = now - a.switchTick;
        if (el < transition) {
            // цель перехода — первый кадр клипа
            clip.sample(0, a.target);
            if (a.from == null) System.arraycopy(a.target, 0, a.cur, 0, a.cur.length);
            else {
                // The max guards against a now earlier than switchTick, which would give a
                // negative weight. For example, el = 6 gives u = 0.5, halfway between the old pose
                // and the first frame.
                float u = (float) Math.max(0, el / transition);
                for (int i = 0; i < a.cur.length; i++) a.cur[i] = a.from[i] + (a.target[i] - a.from[i]) * u;
            }
        } else {
            // Clip time starts after the blend and runs in seconds at 20 ticks per second. For
            // example, el = 32 samples the clip at 1.0 s.
            clip.sample((float) ((el - transition) / 20.0), a.cur);
        }
        return a.cur;
    }

    /**
     * Null is ignored because ConcurrentHashMap rejects null keys.
     */
    public static void evict(UUID id) { if (id != null) ANIMS.remove(id); }

    public static void clear() { ANIMS.clear(); }
}
