/*
 * Loads a keyframed pose from a JSON emote resource and adds it to a player model each frame. load
 * reads the resource through the client resource manager and passes the parsed object to parse.
 * parse merges moves that share a tick into one seven-float frame and publishes a tick-sorted
 * immutable list into keys, along with endTick. apply maps a 0..1 phase onto that timeline, picks
 * the surrounding pair of keys, eases between them with smoothstep, and adds the offsets and
 * rotations on top of what the model already holds. Nothing plays until load has produced at least
 * two keys.
 */
package daldelin.magic.client.morph;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3532;
import net.minecraft.class_591;
import net.minecraft.class_630;

import daldelin.magic.DaldelinMagicSkills;

@Environment(EnvType.CLIENT)
public final class CrawlPose {

    private CrawlPose() {}

    /**
     * One merged frame. torsoY and torsoZ are offsets in the JSON's units and are scaled by 16
     * when applied; the other values are angles, converted from degrees at parse time when the
     * emote asks for that.
     */
    @Environment(EnvType.CLIENT)
    private record Key(int tick, float torsoPitch, float torsoY, float torsoZ,
                       float headPitch, float armPitch, float armRoll, float legPitch) {}

    /**
     * Replaced as a whole by parse, so apply always reads a complete list; it stays empty if
     * loading never succeeds.
     */
    private static List<Key> keys = List.of();
    /**
     * Length of the timeline in ticks: phase 1 maps to this tick. The default matches the fallback
     * in parse.
     */
    private static int endTick = 30;

    /**
     * On a missing resource or any read or parse error it only logs a warning, and keys keeps its
     * previous content.
     */
    public static void load() {
        class_310 mc = class_310.method_1551();
        class_2960 id = DaldelinMagicSkills.id("emotes/wolf_shift.json");
        try {
            Optional<class_3298> res = mc.method_1478().method_14486(id);
            if (res.isEmpty()) {
                DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] эмоция {} не найдена — поза не сыграет", id);
                return;
            }
            // The reader decodes UTF-8 and is closed by try-with-resources even when parsing
            // throws.
            try (Reader r = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
                parse(JsonParser.parseReader(r).getAsJsonObject());
            }
        } catch (Exception e) {
            DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] эмоция {} не прочитана", id, e);
        }
    }

    /**
     * Frame slots are 0 torso pitch, 1 torso y, 2 torso z, 3 head pitch, 4 arm pitch, 5 arm roll,
     * 6 leg pitch. A slot no move sets stays 0, so a key that omits a part eases that part back to
     * neutral instead of holding its earlier value.
     */
    private static void parse(JsonObject root) {
        JsonObject emote = root.getAsJsonObject("emote");
        endTick = emote.has("endTick") ? emote.get("endTick").getAsInt() : 30;
        boolean degrees = emote.has("degrees") && emote.get("degrees").getAsBoolean();
        JsonArray moves = emote.getAsJsonArray("moves");
        // The TreeMap sorts ticks ascending and folds moves with the same tick into one frame. For
        // example, one move at tick 10 with torso data and another at tick 10 with head data give
        // a single key.
        TreeMap<Integer, float[]> frames = new TreeMap<>();
        for (JsonElement el : moves) {
            JsonObject m = el.getAsJsonObject();
            int tick = m.get("tick").getAsInt();
            float[] f = frames.computeIfAbsent(tick, k -> new float[7]);
            read(m, "torso", f, 0, 1, 2, degrees);
            // Index -1 turns a channel off. The head gives only pitch, rightArm gives pitch and
            // the z slot (used as roll), and rightLeg gives only pitch. apply later mirrors these
            // right-side values onto both sides.
            read(m, "head", f, 3, -1, -1, degrees);
            read(m, "rightArm", f, 4, -1, 5, degrees);
            read(m, "rightLeg", f, 6, -1, -1, degrees);
        }
        List<Key> out = new ArrayList<>(frames.size());
        frames.forEach((tick, f) -> out.add(new Key(tick, f[0], f[1], f[2], f[3], f[4], f[5], f[6])));
        keys = List.copyOf(out);
    }

    /**
     * y and z are positions and are never converted. roll writes the same slot as z and is read
     * after it, so roll wins when both are present. With degrees on, pitch 90 becomes about
     * 1.5708.
     */
    private static void read(JsonObject m, String part, float[] f, int pitchIdx, int yIdx, int zIdx, boolean degrees) {
        if (!m.has(part)) return;
        JsonObject p = m.getAsJsonObject(part);
        float k = degrees ? (float) (Math.PI / 180.0) : 1.0f;
        if (pitchIdx >= 0 && p.has("pitch")) f[pitchIdx] = p.get("pitch").getAsFloat() * k;
        if (yIdx >= 0 && p.has("y")) f[yIdx] = p.get("y").getAsFloat();
        if (zIdx >= 0 && p.has("z")) f[zIdx] = p.get("z").getAsFloat();
        if (zIdx >= 0 && p.has("roll")) f[zIdx] = p.get("roll").getAsFloat() * k;
    }

    /**
     * Everything is added to the model's current values, so this must run after the model has set
     * its own pose for the frame.
     */
    public static void apply(class_591<?> model, float phase) {
        // Interpolation needs a pair of keys.
        if (keys.size() < 2) return;
        // Example: with endTick 30 and phase 0.5, t is 15.
        float t = class_3532.method_15363(phase, 0f, 1f) * endTick;
        // These defaults cover a t outside every segment. Before the first key, f clamps to 0 and
        // the first key shows; past the last key, f clamps to 1 and the last key shows.
        Key a = keys.get(0);
        Key b = keys.get(keys.size() - 1);
        for (int i = 0; i < keys.size() - 1; i++) {
            // A t exactly on a shared boundary tick matches the earlier segment, because the loop
            // breaks at the first hit.
            if (t >= keys.get(i).tick() && t <= keys.get(i + 1).tick()) {
                a = keys.get(i);
                b = keys.get(i + 1);
                break;
            }
        }
        // Keeps the divisor at least 1.
        float span = Math.max(1, b.tick() - a.tick());
        float f = class_3532.method_15363((t - a.tick()) / span, 0f, 1f);
        // Smoothstep eases in and out. For example, f 0.25 becomes 0.15625.
        f = f * f * (3f - 2f * f);

        float torsoPitch = class_3532.method_16439(f, a.torsoPitch(), b.torsoPitch());
        float torsoY = class_3532.method_16439(f, a.torsoY(), b.torsoY());
        float torsoZ = class_3532.method_16439(f, a.torsoZ(), b.torsoZ());
        float headPitch = class_3532.method_16439(f, a.headPitch(), b.headPitch());
        float armPitch = class_3532.method_16439(f, a.armPitch(), b.armPitch());
        float armRoll = class_3532.method_16439(f, a.armRoll(), b.armRoll());
        float legPitch = class_3532.method_16439(f, a.legPitch(), b.legPitch());

        // All seven parts get the same shift so the model moves as one piece. The y value is
        // negated and both offsets are multiplied by 16 pixels per block: torsoY 0.5 gives -8.
        addPos(model.field_3391, 0f, -torsoY * 16f, torsoZ * 16f);
        addPos(model.field_3398, 0f, -torsoY * 16f, torsoZ * 16f);
        addPos(model.field_3394, 0f, -torsoY * 16f, torsoZ * 16f);
        addPos(model.field_3401, 0f, -torsoY * 16f, torsoZ * 16f);
        addPos(model.field_27433, 0f, -torsoY * 16f, torsoZ * 16f);
        addPos(model.field_3392, 0f, -torsoY * 16f, torsoZ * 16f);
        addPos(model.field_3397, 0f, -torsoY * 16f, torsoZ * 16f);

        // Only the first part takes torso pitch; the next two take head pitch and the last two
        // take leg pitch.
        model.field_3391.field_3654 += torsoPitch;
        model.field_3398.field_3654 += headPitch;
        model.field_3394.field_3654 += headPitch;
        model.field_3401.field_3654 += armPitch;
        model.field_27433.field_3654 += armPitch;
        // Roll is added on one arm and subtracted on the other, so the arms splay symmetrically.
        model.field_3401.field_3674 += armRoll;
        model.field_27433.field_3674 -= armRoll;
        model.field_3392.field_3654 += legPitch;
        model.field_3397.field_3654 += legPitch;
    }

    /**
     * Adds to a part's three pivot coordinates. The callers here always pass x as 0.
     */
    private static void addPos(class_630 part, float x, float y, float z) {
        part.field_3657 += x;
        part.field_3656 += y;
        part.field_3655 += z;
    }
}
