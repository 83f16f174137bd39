package daldelin.magic.client.wings;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_742;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.state.FormState;

/**
 * Body poses for the wing form. Pose clips are read from the {@code emotes}
 * JSON resources and played over the body through the player-animation bridge.
 */
@Environment(EnvType.CLIENT)
public final class WingsPose {

    private static final String LIGHT_PREFIX = "light:";

    private static final int FADE_ENTER = 8;
    private static final int FADE_YIELD = 2;
    private static final int FADE_EXIT = 8;
    /** Blend used when switching from one pose straight to another. */
    private static final int FADE_AIR = 4;

    /** File-name fragment → wing state it answers to. */
    private static final Map<String, String> BY_NAME = new LinkedHashMap<>();

    static {
        BY_NAME.put("hover", "animation.wings.hover");
        BY_NAME.put("flap", "animation.wings.flap");
        BY_NAME.put("climb", "animation.wings.climb");
        BY_NAME.put("glide", "animation.wings.glide");
        BY_NAME.put("land", "animation.wings.land");
        BY_NAME.put("dive", "animation.wings.dive");
        BY_NAME.put("grow", "animation.wings.grow");
        BY_NAME.put("rest", "animation.wings.rest");
        BY_NAME.put("fold", "animation.wings.folded");
    }

    /**
     * State to a fallback chain: when a state has no pose of its own, the
     * next state in its chain that has one is used.
     */
    private static final Map<String, String[]> CHAIN = Map.of(
            "animation.wings.grow", new String[]{"animation.wings.grow", "animation.wings.rest"},
            "animation.wings.land", new String[]{"animation.wings.land", "animation.wings.rest"},
            "animation.wings.climb", new String[]{"animation.wings.climb",
                    "animation.wings.flap", "animation.wings.hover", "animation.wings.rest"},
            "animation.wings.glide", new String[]{"animation.wings.glide",
                    "animation.wings.hover", "animation.wings.rest"},
            "animation.wings.flap", new String[]{"animation.wings.flap",
                    "animation.wings.hover", "animation.wings.rest"},
            "animation.wings.dive", new String[]{"animation.wings.dive",
                    "animation.wings.glide", "animation.wings.hover"},
            "animation.wings.hover", new String[]{"animation.wings.hover",
                    "animation.wings.rest"},
            "animation.wings.rest", new String[]{"animation.wings.rest"});

    /** State slot (prefixed with "light:" for angel poses) to loaded clip. */
    private static final Map<String, Object> POSES = new ConcurrentHashMap<>();

    /** player → slot currently playing. */
    private static final Map<UUID, String> PLAYING = new ConcurrentHashMap<>();

    /** player → tick at which a clip with no known loop length is started anyway. */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();

    private WingsPose() {
    }

    static String playing(UUID player) {
        return PLAYING.get(player);
    }

    /** Reads every pose clip from the resource manager. */
    public static void load(class_3300 manager) {
        /* Stop every running pose before the old clips are forgotten. */
        for (UUID player : List.copyOf(PLAYING.keySet())) {
            forget(player);
        }

        POSES.clear();
        // With no bridge or no manager, POSES stays empty and tick then does nothing.
        if (!PlayerAnimBridge.available() || manager == null) {
            return;
        }

        Map<class_2960, class_3298> found = manager.method_14488("emotes",
                id -> "votivemagicskills".equals(id.method_12836())
                        && id.method_12832().endsWith(".json"));

        for (Map.Entry<class_2960, class_3298> entry : found.entrySet()) {
            String slot = slotOf(entry.getKey());
            if (slot == null) {
                continue;
            }
            // Light files go in their own slot space, so the same state can have a harpy and an
            // angel pose.
            if (isLight(entry.getKey())) {
                slot = LIGHT_PREFIX + slot;
            }
            // Only the first file found for a slot is kept; the order follows the map the resource
            // manager returns.
            if (POSES.containsKey(slot)) {
                DaldelinMagicSkills.LOGGER.warn(
                        "[DaldelinMagicSkills] на состояние {} нашлось больше одной позы, взята первая", slot);
                continue;
            }
            try (InputStream stream = entry.getValue().method_14482()) {
                Object animation = PlayerAnimBridge.parse(stream);
                // A clip the bridge cannot parse yields null and leaves its slot empty, so the
                // fallback chain is used.
                if (animation != null) POSES.put(slot, animation);
            } catch (Exception error) {
                DaldelinMagicSkills.LOGGER.warn(
                        "[DaldelinMagicSkills] поза {} не прочитана", entry.getKey(), error);
            }
        }
        if (!POSES.isEmpty()) {
            DaldelinMagicSkills.LOGGER.info(
                    "[DaldelinMagicSkills] поз крыльев загружено: {}", POSES.size());
        }
    }

    /** Reconciles each player's body pose with their wing state. */
    public static void tick(class_310 client) {
        if (!PlayerAnimBridge.available() || POSES.isEmpty()) return;
        if (client.field_1687 == null) return;

        for (class_742 player : client.field_1687.method_18456()) {
            UUID id = player.method_5667();

            // Players with no wings showing and nothing playing or pending are skipped, so the
            // pose map is untouched for them.
            if (!WingsState.visible(id) && !PLAYING.containsKey(id)
                    && !PENDING.containsKey(id)) {
                continue;
            }

            /* A carried player drops any pose. */
            if (WingsTransport.carries(player)) {
                if (PLAYING.containsKey(id) || PENDING.containsKey(id)) forget(id);
                continue;
            }

            /*
             * Other winged players in the air face their course; the local
             * player's heading is left alone.
             */
            if (player != client.field_1724 && WingsState.has(player.method_5667())
                    && !player.method_24828()) {
                WingsFlight.faceCourse(player);
            }

            String want = wanted(player, id);
            String now = PLAYING.get(id);

            if (Objects.equals(want, now)) continue;
            if (want == null) {
                // A shorter fade is used when another body emote is taking over, so the two blend
                // quickly.
                PlayerAnimBridge.stop(player, WingsBodyPose.playingEmote(player)
                        ? FADE_YIELD : FADE_EXIT);
                PLAYING.remove(id);
                PENDING.remove(id);
                continue;
            }

            Object clip = POSES.get(want);
            int phase = startPhase(clip);
            if (phase < 0) {
                /* No loop length yet: wait 12 ticks, then start from the beginning. */
                long at = WolfAnimatable.clientTick() + 12L;
                // putIfAbsent keeps the first deadline, so later ticks do not push the 12-tick
                // wait further out.
                Long deadline = PENDING.putIfAbsent(id, at);
                // Until the stored deadline passes, nothing plays and PLAYING is left unchanged,
                // so the old pose keeps running.
                if ((deadline == null ? at : deadline) > WolfAnimatable.clientTick()) continue;
                PENDING.remove(id);
                phase = 0;
            }

            PlayerAnimBridge.play(player, clip,
                    now == null ? FADE_ENTER : FADE_AIR, phase);
            PLAYING.put(id, want);
        }
    }

    private static int startPhase(Object clip) {
        int length = PlayerAnimBridge.loopLength(clip);
        // A negative result tells tick to hold the player in PENDING and start at phase 0 later.
        if (length <= 0) return -1;
        // Starts the clip 12 ticks before its loop end, so it meets the loop seam as it would have
        // without a delay. For a 40-tick loop the phase is 28; floorMod keeps a loop shorter than
        // 12 in range, so a 5-tick loop gives 3.
        return Math.floorMod(length - 12, length);
    }

    private static boolean isLight(class_2960 id) {
        String path = id.method_12832();
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        return name.startsWith("light_");
    }

    /** Slot the player should wear, or null for none. */
    private static String wanted(class_742 player, UUID id) {
        if (FormState.isWolf(id)) return null;
        if (!WingsState.visible(id)) return null;
        if (WingsState.tentacles(id)) return null;
        // Wings at 2% or less of their extent count as gone, so a shrink drops the pose just
        // before it ends.
        if (WingsState.extent(id, 1.0F) <= 0.02F) return null;
        if (!WingsBodyPose.allows(player)) return null;

        String animation = WingsAnimatable.state(player);
        if ("animation.wings.folded".equals(animation)) return null;

        boolean light = WingsState.angel(id);
        // A state with no chain of its own, such as one this class does not list, is tried alone.
        for (String state : CHAIN.getOrDefault(animation, new String[]{animation})) {
            String key = light ? LIGHT_PREFIX + state : state;
            if (POSES.containsKey(key)) return key;
            /* An angel without its own pose by rest wears none. */
            if (light && "animation.wings.rest".equals(state)) return null;
        }
        return null;
    }

    public static void forget(UUID player) {
        if (player == null) return;
        PLAYING.remove(player);
        PENDING.remove(player);
        PlayerAnimBridge.forget(player);
    }

    public static void clear() {
        PLAYING.clear();
        PENDING.clear();
        PlayerAnimBridge.clear();
    }

    /** A slot for a file name, or null for one that names no state. */
    private static String slotOf(class_2960 id) {
        String path = id.method_12832();
        String name = path.substring(path.lastIndexOf('/') + 1)
                .toLowerCase(Locale.ROOT);
        for (Map.Entry<String, String> entry : BY_NAME.entrySet()) {
            // Fragments are matched in insertion order and the first hit wins, so a name holding
            // both "land" and "glide" maps to glide.
            if (name.contains(entry.getKey())) return entry.getValue();
        }
        return null;
    }
}
