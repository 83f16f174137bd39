/*
 * Reads delirium holders and climax events from server JSON, runs a per-tick fear state machine
 * for the local player, and turns the result into per-frame data for the renderers, the HUD, the
 * camera and the movement hooks. handle() fills HOLDERS and starts climaxes. On each client tick,
 * tick() picks the visible holder to follow, raises or lowers fear, and sends a hit request when
 * fear reaches 1. It also drives sounds, particles, floating words and clones. At the start of
 * each world render, onFrameStart() copies that state into FRAME and decides whether the post
 * pass, the mesh capture and the bounds measurement run this frame. Nearly all state lives in
 * static fields shared by these hooks; resetState() returns it to idle whenever nothing is left to
 * track.
 */
package daldelin.magic.client.delirium;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_743;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import daldelin.magic.DaldelinParticles;
import daldelin.magic.net.FormPayload;

/**
 * Client side of the delirium effect: tracks holders, runs the fear state
 * machine and builds the per-frame state for the renderers. Payloads are
 * {@code dl} (holder bounds + state), {@code dlClimax}, {@code dlSelf} and
 * {@code dlList} / {@code dlErr}.
 */
@Environment(EnvType.CLIENT)
public final class DeliriumClient {
    /**
     * Only static members are used; the class is never instantiated.
     */
    private DeliriumClient() {}

    /**
     * Per-holder data: the bw/bh/bd box from the dl payload, the measured mh/mw/md that override
     * it once measure() has read the mesh, and the holder's after-state st with its expiry and
     * again count.
     */
    @Environment(EnvType.CLIENT)
    static final class Holder {
        /**
         * Default box in blocks, kept until the first b array arrives; the same 4.2 and 4.4
         * fallbacks are used where a holder has no entry.
         */
        float bw = 4.2f, bh = 4.4f, bd = 3.1f;
        /** Measured silhouette, 0 until known. */
        float mh, mw, md;

        /**
         * A positive measured height wins; before the first good measure() the server or default
         * height is used. w() and d() below follow the same rule.
         */
        float h() {
            return mh > 0 ? mh : bh;
        }

        float w() {
            return mw > 0 ? mw : bw;
        }

        float d() {
            return md > 0 ? md : bd;
        }

        /**
         * After-state kind from the server, or null when the entry has no st.
         */
        String st;
        /**
         * Wall-clock ms at which st expires: the receive time plus the server's remaining t, or 0
         * when t is absent.
         */
        long until;
        /**
         * Server count that feeds the again multiplier while the after-state is stupor.
         */
        int again;
    }

    /**
     * Keyed by holder UUID; each dl payload replaces the set, because ids missing from it are
     * removed.
     */
    private static final Map<UUID, Holder> HOLDERS = new ConcurrentHashMap<>();
    /**
     * Search distance in blocks, measured from feet to feet and overwritten by dlR.
     */
    private static volatile double radius = 32.0;
    /**
     * Server-confirmed toggle; a change plays a toggle sound unless the payload carries quiet.
     */
    private static volatile boolean selfOn;

    // State machine

    static final String STUPOR = "stupor", PANIC = "panic", TERROR = "terror",
            DISBELIEF = "disbelief", RAGE = "rage";

    /**
     * The again factor 1 + 0.6*min(again, 3) divides this time. For example, with ksize 1 and
     * again 3 the factor is 2.8, so fear climbs from 0 to 1 in about 1.6 s.
     */
    private static final float CLIMB = 4.5f; // s to reach K=1 at full gaze

    /**
     * Holder the state machine follows; it is kept while no holder is visible so that fear can
     * decay against it.
     */
    private static UUID focus;
    /**
     * Fear level from 0 to 1. Reaching 1 sends the hit request, and a climax eases it back down
     * from 1.
     */
    private static float fear;
    /**
     * Apparent-size factor of the chosen holder, clamped to 0.35..1.3, which scales the fear gain.
     */
    private static float ksize = 1;
    /**
     * The look ray hits the chosen holder's box with a clear line and no climax is running.
     */
    private static boolean looking;
    /**
     * The chosen holder was visible this tick, either by the ray or by an on-screen sample point.
     */
    private static boolean inView;
    private static boolean seeing; // looking and not locked
    /**
     * Exponential followers of seeing. gaze rises at rate 9 and falls at rate 4; gazeSlow uses 3
     * and 1.6, so it lags behind for the heartbeat, frost, muffle, movement and fov effects.
     */
    private static float gaze, gazeSlow; // smoothed seeing, fast and slow
    private static float deny; // 0..1 Disbelief self-denial
    /**
     * Remaining fraction of a locked after-state, (until - now) / 1200 ms clamped to 0..1. It
     * therefore stays at 1 until the last 1.2 s; for example, 600 ms left gives 0.5.
     */
    private static float lockK; // effect decay over the after-window

    /**
     * Set 2.5 s ahead once a dlHit is sent. While it is non-zero, fear is frozen and a focus
     * switch does not cap it. If no dlClimax arrives in time, fear restarts at 0.7.
     */
    private static long pendingUntil;

    /**
     * The running climax, or null. While set, it pins the focus and replaces the normal fear path.
     */
    private static Climax climax;
    /**
     * Seconds of tracked ticks. Ring start times and word lane stamps are measured on this clock,
     * so it is only reset together with them.
     */
    private static float time;
    /**
     * Stupor again count plus one, or 0 outside stupor; it multiplies the fear gain for up to
     * three repeats.
     */
    private static int again;

    /**
     * Short-lived effect levels and countdowns in seconds. Most decay in transients(); while a
     * Hold or T field still runs, its paired level is kept or grown instead of decayed.
     */
    static float blink, shake, fovKick, red, redHold, redFront, freeze, slow, slowT,
            silence, heartPause, heartBoost, heartBoostT, calm, auraFlare,
            inkSurge, frost, frostHold, repel, repelCD;

    /**
     * Wall-clock end of the after-effect vignette, taken from aft in dl or from a climax's
     * after-state.
     */
    private static long afterUntil;
    private static String afterKind;
    /**
     * Smoothed after-effect vignette strength drawn by hud().
     */
    private static float vignette;
    /**
     * Clone presence from 0 to 1, set by tickShades(); it takes over the ink front when its front
     * is larger.
     */
    private static float veil;

    /**
     * Release progress of a climax: smooth((t - release) / 0.9) while the climax runs, then
     * falling to 0 over 1.5 s. It damps aura, ink and fov loom.
     */
    private static float relS;

    /**
     * Strongest visual value of the last built frame; it keeps the frame live while screen effects
     * fade out.
     */
    private static float lastVis;

    // Timers

    private static final float SHADE_A = 0.55f;

    /**
     * Mostly countdown timers in seconds for heartbeat, motes and the word streams; beat is the
     * decaying heartbeat pulse handed to the renderers.
     */
    private static float heartT, beat, whT, moteT, wordT, denyT, avertT, burstT;
    /**
     * wordBurst counts burst words still to spawn; avertQ counts follow-up avert words.
     */
    private static int wordBurst, avertQ;
    /**
     * Wall clock of the last tick; 0 before the first tick, so the first dt is 0.05 s.
     */
    private static long lastTickMs;

    /**
     * Handle of the rising sound from DeliriumSounds, or null when none is playing.
     */
    private static Object riser;

    /**
     * One climax run: kind picks the duration and the release point, t counts seconds since
     * onClimax(), and fired records which one-shot cues have already run.
     */
    @Environment(EnvType.CLIENT)
    private static final class Climax {
        final String kind;
        final UUID holder;
        final float dur, release;
        float t;
        final Set<String> fired = new HashSet<>();
        final class_243 center;

        Climax(String kind, UUID holder, class_243 center) {
            this.kind = kind;
            this.holder = holder;
            this.center = center;
            // Total length by kind; disbelief and unknown kinds last 1.8 s.
            dur = switch (kind) {
                case STUPOR -> 4.2f;
                case TERROR -> 4.0f;
                case PANIC, RAGE -> 3.8f;
                default -> 1.8f;
            };
            // Time at which relS starts to rise. With release 0 it rises from the start, reaching
            // 1 at 0.9 s.
            release = switch (kind) {
                case TERROR -> 0.7f;
                case STUPOR -> 2.8f;
                case PANIC -> 0.3f;
                case RAGE -> 0.1f;
                default -> 0.0f;
            };
        }

        /**
         * True on the first call once t is at or past at. HashSet.add returns false for a repeated
         * key, so each cue fires once per climax even when a long tick jumps past at.
         */
        boolean once(String key, float at) {
            return t >= at && fired.add(key);
        }
    }

    /** Expanding rings: {start time, amplitude, speed}. Oldest dropped beyond four. */
    private static final List<float[]> RINGS = new ArrayList<>();


    // Frame hand-off to the renderers

    /** Captured vertex data of the holder for one texture. */
    @Environment(EnvType.CLIENT)
    public static final class Piece {
        /**
         * Texture that the captured floats were drawn with; data is the vertex array taken from
         * the capture sink.
         */
        final net.minecraft.class_2960 texture;
        final float[] data;

        Piece(net.minecraft.class_2960 texture, float[] data) {
            this.texture = texture;
            this.data = data;
        }
    }

    /** One clone of the holder placed around the player. */
    @Environment(EnvType.CLIENT)
    public static final class Shade {
        /**
         * Empty until a snapshot is applied; frames skip shades without a mesh.
         */
        List<Piece> mesh = List.of();
        /**
         * Rebuilt each frame by shadeModel(), relative to the current camera.
         */
        final Matrix4f model = new Matrix4f();
        /**
         * alpha runs up to SHADE_A, dissolve grows during scatter, and rim is 0 or 1 during peel
         * and fades during scatter.
         */
        float alpha, dissolve, rim;
        /** World positions; center is the spiral origin. */
        class_243 pos = class_243.field_1353, holderSnap = class_243.field_1353,
                camSnap = class_243.field_1353, center = class_243.field_1353;
        /**
         * Holder yaw stored at snapshot time (negated, in radians); shadeModel() subtracts it when
         * turning the clone.
         */
        double yawSnap;
        String st = "off"; // wait→peel→hold→scatter→off
        /**
         * t is seconds in the current state (negative values delay the start), dur is the peel
         * length, and wait is the time spent waiting for a mesh.
         */
        float t, dur, wait;
        float a0, da, r0, r1; // spiral locus polar params
        /**
         * Fractional smoke particles owed during scatter; each whole unit spawns one.
         */
        float spawnAcc;
        /**
         * Set on the first scatter tick so that the initial burst of four particles happens only
         * once.
         */
        boolean burst;
    }

    // Floating words

    @Environment(EnvType.CLIENT)
    public static final class Word {
        String text;
        int rgb;
        float x, y, z, size, alpha; // camera-relative for render
        class_243 p, v; // world pos / velocity
        /**
         * life counts up to max seconds; ph is a random phase for the jitter.
         */
        float life, max, ph;
    }

    /** Per-frame state handed to the renderers. */
    @Environment(EnvType.CLIENT)
    public static final class Frame {
        /**
         * Focused holder; capture batches and snapshots are matched against it.
         */
        UUID holder;
        /**
         * Screen effect levels; ink and inkFront come either from fear or from the clone veil,
         * whichever front is larger.
         */
        float aura, ink, inkFront, red, redFront, blink, beat, deny, time;
        /**
         * Holder centre in screen uv and its screen radius, set by screenOf().
         */
        float cx = 0.5f, cy = 0.5f, cr;
        /**
         * Up to four ring radii, where -1 marks an unused slot, with their alphas.
         */
        final float[] rings = {-1, -1, -1, -1}, ringsA = new float[4];
        /**
         * True when any ring alpha exceeds 0.002.
         */
        boolean ringsLive;
        final List<Shade> shades = new ArrayList<>();
        final List<Word> words = new ArrayList<>();
    }

    /**
     * Single reused instance; renderers reach it only through frame(), and only while drawLive.
     */
    private static final Frame FRAME = new Frame();
    /**
     * Decided at the end of each tick; gates the camera, input, fov and HUD hooks as well as the
     * per-frame build.
     */
    private static boolean frameLive;
    /**
     * Both flags are cleared at every frame start and set again only when onFrameStart() completes
     * the build.
     */
    private static boolean drawLive, measureNow; // once per frame, world pass
    /**
     * Frame counter for measuring every 4th or 8th frame.
     */
    private static int measureTick;
    /**
     * 0 until a projection matrix is seen; until then onScreen() derives the tangents from the fov
     * option.
     */
    private static float tanV, tanH; // vFov/2 tangent, aspect-corrected
    /** True between WorldRenderEvents START and AFTER_ENTITIES. */
    private static boolean worldPass;
    /**
     * Clones being animated; tickShades() advances their states and removes finished ones.
     */
    private static final List<Shade> SHADES = new ArrayList<>();
    /**
     * Floating words in flight, capped at 28 by spawnWord().
     */
    private static final List<Word> WORDS_LIVE = new ArrayList<>();
    /**
     * Set by circleOut(); cleared once takeSnapshot() receives a non-empty mesh.
     */
    private static boolean wantSnapshot;
    /**
     * Last captured mesh, together with the holder position, camera position and yaw it was taken
     * at.
     */
    private static Snap snapshot;
    /**
     * Recorded on every built frame in onFrameStart(); measure() and takeSnapshot() rely on these
     * matching the frame being captured.
     */
    private static class_243 snapHolder = class_243.field_1353, snapCam = class_243.field_1353;
    private static double snapYaw;

    /**
     * Snapshot handed to each waiting shade by useSnap().
     */
    @Environment(EnvType.CLIENT)
    private record Snap(UUID id, List<Piece> mesh, class_243 holder, class_243 cam, double yaw) {}

    // Word pools

    private static final String[] FEAR_WORDS = {"бежать.", "куда?", "спасайся.", "опасность.", "не подходи.",
            "беги.", "ноги трясутся.", "не смотри.", "назад.", "он видит."};
    /**
     * spawnWord() places these three entries at fixed heights chosen by index, so their order
     * matters.
     */
    private static final String[] DENY_WORDS = {"мне просто показалось.", "всё хорошо. этого не может быть.",
            "этого не существует."};
    private static final String[] AVERT_WORDS = {"не могу...", "не хочу туда смотреть...", "нет... нет...", "отвернись."};
    /**
     * Last word spawned; it is avoided on the next spawn when another word is free.
     */
    private static String lastWord = "";
    /**
     * Side sign of the last word; spawnWord() flips it 80% of the time.
     */
    private static int wordSide = 1;

    /** Placement lanes per side, by time-last-used. */
    private static final float[][] LANES = {new float[6], new float[6]};

    /**
     * One chat line per climax kind, shown once by say(); kinds missing from the map show nothing.
     */
    private static final Map<String, String> LINES = Map.of(TERROR,
            "\u0422\u044b \u0443\u0436\u0435 \u0441\u043c\u043e\u0442\u0440\u0438\u0448\u044c "
                    + "\u0432 \u0441\u0442\u043e\u0440\u043e\u043d\u0443. "
                    + "\u041a\u043e\u0433\u0434\u0430 \u043e\u0442\u0432\u0435\u0440\u043d\u0443\u043b\u0441\u044f, "
                    + "\u043d\u0435 \u043f\u043e\u043c\u043d\u0438\u0448\u044c.", STUPOR,
            "\u0422\u0435\u043b\u043e \u043d\u0435 \u0441\u043b\u0443\u0448\u0430\u0435\u0442\u0441\u044f. "
                    + "\u0421\u043a\u043e\u043b\u044c\u043a\u043e \u0442\u044b \u0442\u0430\u043a \u043f\u0440\u043e\u0441\u0442\u043e\u044f\u043b?",
            PANIC, "\u041d\u043e\u0433\u0438 \u043d\u0435\u0441\u0443\u0442 \u043f\u0440\u043e\u0447\u044c "
                    + "\u0440\u0430\u043d\u044c\u0448\u0435, \u0447\u0435\u043c \u0442\u044b "
                    + "\u0440\u0435\u0448\u0438\u043b \u0431\u0435\u0436\u0430\u0442\u044c.", DISBELIEF,
            "\u041f\u043e\u043a\u0430\u0437\u0430\u043b\u043e\u0441\u044c. "
                    + "\u041a\u043e\u043d\u0435\u0447\u043d\u043e, \u043f\u043e\u043a\u0430\u0437\u0430\u043b\u043e\u0441\u044c.",
            RAGE, "\u0421\u0442\u0440\u0430\u0445 \u0443\u0448\u0451\u043b. \u041e\u0441\u0442\u0430\u043b\u0430\u0441\u044c "
                    + "\u0437\u043b\u043e\u0441\u0442\u044c \u0438 \u0441\u0442\u0443\u043a "
                    + "\u0432 \u0432\u0438\u0441\u043a\u0430\u0445.");

    /**
     * Reflected static int field of an optional portal renderer; null when the class is absent or
     * after a failed read.
     */
    private static Field portalDepth;
    /**
     * The lookup happens once, so a missing class is not searched for again.
     */
    private static boolean portalResolved;

    // init

    /** True while an optional portal renderer is inside a nested pass (looked up reflectively). */
    static boolean nestedPass() {
        // Resolves the field lazily on the first call. Any failure, including a field that is not
        // an int, leaves portalDepth null, and the method answers false from then on.
        if (!portalResolved) {
            portalResolved = true;
            try {
                var f = Class.forName("ignis.portals.render.PortalRenderer").getField("passDepth");
                if (f.getType() == int.class)
                    portalDepth = f;
            } catch (Throwable absent) {
                portalDepth = null;
            }
        }
        if (portalDepth == null)
            return false;
        try {
            // A positive depth means a nested view is being drawn; every render hook that checks
            // this skips it, so capture and measurement only see the main pass.
            return portalDepth.getInt(null) > 0;
        } catch (Throwable t) {
            // A read error turns the check off for the rest of the session.
            portalDepth = null;
            return false;
        }
    }

    /**
     * Registers every hook. Within a frame, START builds FRAME, worldPass brackets the entity
     * drawing for capturing(), AFTER_TRANSLUCENT saves depth, and END runs the post pass last.
     */
    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(DeliriumClient::tick);
        WorldRenderEvents.START.register(ctx -> {
            if (nestedPass())
                return;
            worldPass = true;
            // FRAME is built before entities draw, so the capture code running during entity
            // rendering sees this frame's holder and flags.
            onFrameStart(ctx.camera(), ctx.tickCounter().method_60637(false),
                    ctx.projectionMatrix(), ctx.positionMatrix());
        });
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
            if (nestedPass()) {
                return;
            }
            // Entities are done; draws after this point are not captured.
            worldPass = false;
            // Camera matrices are kept only on frames where the post pass runs.
            if (postWanted()) {
                DeliriumCapture.captureCamera(ctx.projectionMatrix(), ctx.positionMatrix());
            }

        });
        // Save the opaque depth before translucents are drawn.
        WorldRenderEvents.AFTER_TRANSLUCENT.register(ctx -> {
            if (!nestedPass()) {
                DeliriumPost.captureDepth();
            }
        });
        // Unlike the earlier hooks, END does not check nestedPass().
        WorldRenderEvents.END.register(ctx -> DeliriumPost.render());
        HudRenderCallback.EVENT.register(DeliriumClient::hud);
        // clear() is queued through c.execute rather than run inside the callback.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> c.execute(DeliriumClient::clear));
    }

    /**
     * Full reset on disconnect; unlike resetState() it also drops holders, the after-effect
     * vignette, the self toggle, sounds and the capture cache.
     */
    private static void clear() {
        HOLDERS.clear();
        afterUntil = 0;
        afterKind = null;
        vignette = 0;
        selfOn = false;
        resetState();
        DeliriumSounds.stopAll();
        DeliriumCapture.clearCache();
    }

    /**
     * Returns the state machine and all visuals to idle but keeps HOLDERS, afterUntil and selfOn,
     * so it can run whenever nothing is tracked without losing server data.
     */
    private static void resetState() {
        focus = null;
        fear = 0;
        climax = null;
        pendingUntil = 0;
        seeing = inView = looking = false;
        veil = lastVis = relS = lockK = deny = gazeSlow = gaze = 0;
        redFront = redHold = red = fovKick = shake = blink = inkSurge = auraFlare = calm = heartBoostT = heartBoost = heartPause = silence = slowT = slow = freeze = repelCD = repel = frostHold = frost = 0;
        gazeT = -1;
        time = 0;
        for (float[] lane : LANES)
            java.util.Arrays.fill(lane, 0);
        SHADES.clear();
        WORDS_LIVE.clear();
        RINGS.clear();
        snapshot = null;
        wantSnapshot = false;
        measureNow = drawLive = false; // end any in-flight measurement/snapshot
        frameLive = false;
        // Unducked again, so the next syncDuck() restores the sound volumes.
        duck = 1;
        stopRiser();
    }

    // Holder mesh snapshot

    /** True while the focused holder's mesh should be captured in the main world pass. */
    public static boolean capturing(UUID id) {
        // All four conditions must hold: a draw or a measurement is wanted, entities are drawing
        // in the main pass, the entity is the focused holder, and no nested pass is active.
        return (drawLive || measureNow) && worldPass && id.equals(FRAME.holder) && !nestedPass();
    }

    /** Whether the post pass is needed this frame. */
    public static boolean postWanted() {
        return drawLive;
    }

    public static Frame frame() {
        // Renderers get null on frames with nothing to draw and can skip their work.
        return drawLive ? FRAME : null;
    }

    /** Whether this frame measures the holder's mesh bounds. */
    static boolean measuring() {
        return measureNow;
    }

    // Network

    public static boolean handle(JsonObject o) {
        // dl carries the full holder list. Each entry is upserted and unlisted holders are
        // removed, then radius and the after-effect values are refreshed. A missing st, t or ag
        // resets that field instead of keeping the old value.
        if (o.has("dl") && o.get("dl").isJsonArray()) {
            DeliriumPost.warm();
            Set<UUID> seen = new HashSet<>();
            long now = System.currentTimeMillis();
            for (var el : o.getAsJsonArray("dl")) {
                var entry = el.getAsJsonObject();
                UUID id = UUID.fromString(entry.get("u").getAsString());
                Holder holder = HOLDERS.computeIfAbsent(id, k -> new Holder());
                var b = entry.getAsJsonArray("b");
                // The box is replaced only when b has exactly three numbers; measured values are
                // not touched.
                if (b != null && b.size() == 3) {
                    holder.bw = b.get(0).getAsFloat();
                    holder.bh = b.get(1).getAsFloat();
                    holder.bd = b.get(2).getAsFloat();
                }
                holder.st = entry.has("st") ? entry.get("st").getAsString() : null;
                // t is ms remaining; turning it into an absolute time keeps every later comparison
                // on the wall clock.
                holder.until = entry.has("t") ? now + entry.get("t").getAsLong() : 0;
                holder.again = entry.has("ag") ? entry.get("ag").getAsInt() : 0;
                seen.add(id);
            }
            // retainAll on the key view removes the entries from the map itself.
            HOLDERS.keySet().retainAll(seen);
            if (o.has("dlR"))
                radius = o.get("dlR").getAsDouble();
            // A missing aft clears the vignette target, which then fades out.
            afterUntil = o.has("aft") ? now + o.get("aft").getAsLong() : 0;
            afterKind = o.has("afk") ? o.get("afk").getAsString() : null;
            return true;
        }
        // Climax start with u the holder, k the kind, ag the again count and t the ms of
        // after-state; all four are read without checks.
        if (o.has("dlClimax")) {
            var c = o.getAsJsonObject("dlClimax");
            onClimax(UUID.fromString(c.get("u").getAsString()), c.get("k").getAsString(), c.get("ag").getAsInt(),
                    c.get("t").getAsLong());
            return true;
        }
        if (o.has("dlSelf")) {
            boolean on = o.get("dlSelf").getAsBoolean();
            // The sound plays only on an actual change and only when quiet is absent; the value is
            // applied either way.
            if (!o.has("quiet") && on != selfOn)
                DeliriumSounds.play(on ? DeliriumSounds.TOGGLE_ON : DeliriumSounds.TOGGLE_OFF, 0.6f, 1);
            selfOn = on;
            return true;
        }
        if (o.has("dlList") || o.has("dlErr")) {
            DeliriumListPanel.handle(o);
            return true;
        }
        // Unrecognised payloads are left to other handlers.
        return false;
    }

    /**
     * Dropped when method_1562() returns null; otherwise the JSON is sent as UTF-8 bytes in a
     * FormPayload.
     */
    static void send(String json) {
        if (class_310.method_1551().method_1562() == null)
            return;
        ClientPlayNetworking.send(new FormPayload(json.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    public static boolean selfOn() {
        return selfOn;
    }

    // Selection + state machine

    /** No holder, climax, shade or word left: the tick and the frame both stand down. */
    private static boolean nothingToTrack() {
        return HOLDERS.isEmpty() && climax == null && SHADES.isEmpty() && WORDS_LIVE.isEmpty();
    }

    /**
     * Per client tick: decays the transients, picks the focus, advances fear or the climax, runs
     * the effects, and finally decides frameLive and the audio duck. Focus and the look flags are
     * settled before climaxTick() and effectsTick() read them.
     */
    private static void tick(class_310 mc) {
        long nowMs = System.currentTimeMillis();
        // Wall-clock dt clamped to 0..0.2 s so a stall cannot jump the timers; for example, a 1 s
        // hitch counts as 0.2 s.
        float dt = lastTickMs == 0 ? 0.05f : net.minecraft.class_3532.method_15363((nowMs - lastTickMs) / 1000f, 0f, 0.2f);
        lastTickMs = nowMs;
        // Runs before the early return so the after-effect vignette still fades while nothing is
        // tracked.
        afterVignette(nowMs, dt);
        class_746 me = mc.field_1724;
        if (me == null || mc.field_1687 == null
                || nothingToTrack()) {
            // Resets only while something is still set, so idle ticks do no extra work.
            if (frameLive || fear > 0 || focus != null)
                resetState();
            syncDuck();
            return;
        }
        time += dt;
        // Reset the clock while nothing depends on it, before float precision degrades.
        if (time > 600 && !drawLive && RINGS.isEmpty()) {
            time = 0;
            for (float[] lane : LANES)
                java.util.Arrays.fill(lane, 0);
        }
        transients(dt);

        class_4184 cam = mc.field_1773.method_19418();
        class_243 eye = cam.method_19326();
        class_243 dir = class_243.method_1030(cam.method_19329(), cam.method_19330());
        UUID best = null;
        boolean bestLook = false;
        boolean bestView = false;
        float bestK = 1;
        double bestD = 1e9;
        for (var e : HOLDERS.entrySet()) {
            class_1657 p = mc.field_1687.method_18470(e.getKey());
            if (p == null || p == me || p.method_7325() || p.method_5756(me))
                continue;
            double d = p.method_19538().method_1022(me.method_19538());
            // Straight-line distance between feet, compared with radius.
            if (d > radius)
                continue;
            Holder h = e.getValue();
            boolean looks = looksAt(mc, eye, dir, p, h);
            // A ray hit already counts as visible; only otherwise are the three sample points
            // tested.
            boolean visible = looks || inView(mc, me, eye, p, h);
            if (!visible)
                continue;
            // Any candidate beats none, and a looked-at holder beats one that is only in view.
            // Among equal ranks, a later holder replaces the best when it is the current focus or
            // nearer, so results can depend on map order.
            boolean better = best == null || (looks && !bestLook)
                    || (looks == bestLook && (e.getKey().equals(focus) || d < bestD));
            if (better) {
                best = e.getKey();
                bestLook = looks;
                bestView = visible;
                bestD = d;
                // Angular height over 28 degrees, using at least 3 blocks of height and 1 block of
                // distance. For example, height 4.4 at 10 blocks gives 2*atan(0.22) = 0.433 rad,
                // which over 0.489 rad is about 0.89; at 3 blocks the value clamps to 1.3.
                bestK = net.minecraft.class_3532.method_15363(
                        (float) (2 * Math.atan(Math.max(h.h(), 3) / 2.0 / Math.max(1, d)) / Math.toRadians(28)),
                        0.35f, 1.3f);
            }
        }
        // A running climax pins the choice to its holder, even when that holder is not visible.
        if (climax != null)
            best = climax.holder;
        // Switching to another holder outside a climax or pending hit caps fear at 0.3, so the new
        // holder starts from a partial level.
        if (best != null && focus != null && !best.equals(focus) && climax == null && pendingUntil == 0)
            fear = Math.min(fear, 0.3f);
        // When no holder is visible the old focus stays, and fear decays against it.
        if (best != null)
            focus = best;

        Holder fh = focus == null ? null : HOLDERS.get(focus);
        looking = best != null && bestLook && climax == null;
        inView = best != null && bestView;
        ksize = bestK;
        long now = System.currentTimeMillis();
        // The after-state counts only before its expiry.
        String after = fh != null && fh.until > now ? fh.st : null;
        // Stupor does not lock; every other after-state kind does.
        boolean locked = after != null && !STUPOR.equals(after);
        // For example, a stupor entry with again 1 gives 2 here, so fear climbs 1 + 0.6*2 = 2.2
        // times faster.
        again = fh != null && STUPOR.equals(after) ? fh.again + 1 : 0;
        // fh cannot be null here, because locked requires a non-null after.
        lockK = locked ? net.minecraft.class_3532.method_15363((fh.until - now) / 1200f, 0f, 1f) : 0;

        // A locked holder can be looked at without building fear.
        seeing = looking && !locked && !RAGE.equals(after);
        // Frame-rate independent approach: each tick closes 1 - exp(-rate*dt) of the gap. For
        // example, dt 0.05 at rate 9 closes about 36%.
        gaze += ((seeing ? 1 : 0) - gaze) * (1 - (float) Math.exp(-dt * (seeing ? 9 : 4)));
        gazeSlow += ((seeing ? 1 : 0) - gazeSlow) * (1 - (float) Math.exp(-dt * (seeing ? 3.0 : 1.6)));
        // Disbelief self-denial while the holder is in view.
        boolean denyOn = DISBELIEF.equals(after) && (inView || looking)
                && (climax == null || (DISBELIEF.equals(climax.kind) && climax.t > 1));
        // Denial targets lockK, so it fades out over the last 1.2 s of the after-state. During a
        // disbelief climax it waits until t passes 1 s.
        float denyTarget = denyOn ? lockK : 0;
        // Time constants are 1.1 s when rising and 0.8 s when falling.
        deny += (denyTarget - deny) * (1 - (float) Math.exp(-dt / (denyTarget > deny ? 1.1f : 0.8f)));
        // Snaps small residues to exactly 0 once the target is 0.
        if (deny < 0.002f && denyTarget == 0)
            deny = 0;

        // Three exclusive fear paths: climax playback, waiting for the server's answer to a hit,
        // or the normal climb and decay.
        if (climax != null) {
            climaxTick(mc, dt);
        } else if (pendingUntil > 0) {
            // No climax arrived within 2.5 s, so fear resumes at 0.7 and the holder must be
            // watched again to send another hit.
            if (now > pendingUntil) {
                pendingUntil = 0;
                fear = 0.7f;
            }
        } else {
            // Per-second rates: lose 1/2.5 when locked or out of view; gain ksize/CLIMB times the
            // again factor while seeing. When the holder is only in view, fear drifts toward 0.3
            // from either side, up at a fifth of the seeing rate or down over 6 s. For example,
            // ksize 1 and again 0 take fear from 0 to 1 in 4.5 s of seeing.
            if (locked || RAGE.equals(after))
                fear = Math.max(0, fear - dt / 2.5f);
            else if (seeing)
                fear = Math.min(1, fear + dt * ksize / CLIMB * (1 + 0.6f * Math.min(again, 3)));
            else if (inView)
                fear = fear < 0.3f ? Math.min(0.3f, fear + dt * 0.2f * ksize / CLIMB) : Math.max(0.3f, fear - dt / 6f);
            else
                fear = Math.max(0, fear - dt / 2.5f);

            // The riser stops when the look breaks or the sound has finished, so it never keeps
            // playing without seeing.
            if (riser != null && (!seeing || DeliriumSounds.done(riser)))
                stopRiser();
            // The riser length is the estimated time left to fear=1 at the current rate, plus 0.05 s.
            // It uses the same K floor and again factor as the climb.
            if (riser == null && seeing && fear > 0.8f)
                riser = DeliriumSounds.riser(
                        (1 - fear) * CLIMB / Math.max(0.35f, ksize) / (1 + 0.6f * Math.min(again, 3))
                                + 0.05f);

            // The request is sent once, because the non-zero pendingUntil moves the following
            // ticks into the waiting branch.
            if (fear >= 1 && focus != null) {
                fear = 1;
                pendingUntil = now + 2500;
                // A JSON object carrying the holder UUID under dlHit.
                send("{\"dlHit\":\"" + focus + "\"}");
            }
        }
        // For example, panic with release 0.3 s keeps relS at 0 until 0.3 s and reaches 1 at 1.2
        // s.
        relS = climax != null ? smooth((climax.t - climax.release) / 0.9f) : Math.max(0, relS - dt / 1.5f);

        // Sounds, particles, words and shades
        effectsTick(mc, me, dt);

        // The frame stays live while any effect is still above its small threshold, even after
        // fear has reached 0.
        frameLive = focus != null && (fear > 0.004f || gaze > 0.01f || deny > 0.002f
                || climax != null || !SHADES.isEmpty() || !WORDS_LIVE.isEmpty()
                || !RINGS.isEmpty() || red > 0.002f || lastVis > 0.004f || repel > 0.01f);
        // Focused holder gone from the world: keep only shades, words and fading visuals.
        if (focus != null && mc.field_1687.method_18470(focus) == null && climax == null)
            frameLive = !SHADES.isEmpty() || !WORDS_LIVE.isEmpty() || lastVis > 0.004f;
        // Cleared so the next live frame does not start from an old lastVis.
        if (!frameLive)
            lastVis = 0;
        // Runs after frameLive is final, because duck() reads it.
        syncDuck();
    }

    private static void stopRiser() {
        if (riser != null)
            DeliriumSounds.stop(riser, false);
        riser = null;
    }

    /**
     * Moves the eye position and look direction into a frame rotated by the holder's yaw about its
     * feet, so the box test is axis-aligned with the holder's facing. It then checks that no block
     * lies between the eye and the entry point.
     */
    private static boolean looksAt(class_310 mc, class_243 eye, class_243 dir, class_1657 p, Holder h) {
        double yaw = Math.toRadians(p.field_6283);
        double c = Math.cos(yaw), sn = Math.sin(yaw);
        class_243 o = eye.method_1020(p.method_19538());
        // Rotation about the vertical axis, applied to the offset and the direction alike; y needs
        // no change.
        double ox = o.field_1352 * c + o.field_1350 * sn, oz = -o.field_1352 * sn + o.field_1350 * c;
        double dx = dir.field_1352 * c + dir.field_1350 * sn, dz = -dir.field_1352 * sn + dir.field_1350 * c;
        double[] r = ray(ox, o.field_1351, oz, dx, dir.field_1351, dz, h);
        if (r == null)
            return false;
        // r[0] is a distance along the rotated direction; rotation keeps lengths, so the same
        // distance along the world direction gives the world entry point.
        class_243 hit = eye.method_1019(dir.method_1021(r[0]));
        return clear(mc, eye, hit);
    }

    /** Ray vs AABB (feet origin, centred x/z). Returns {t0} or null. */
    private static double[] ray(double ox, double oy, double oz, double dx, double dy, double dz, Holder h) {
        // Slab test: t0 and t1 shrink to the part of the ray inside all three slabs, limited to
        // 0..64 blocks ahead. An eye already inside the box yields t0 = 0.
        double t0 = 0, t1 = 64;
        double[] o = {ox, oy, oz}, d = {dx, dy, dz};
        double[] mn = {-h.w() / 2.0, 0, -h.d() / 2.0}, mx = {h.w() / 2.0, h.h(), h.d() / 2.0};
        for (int i = 0; i < 3; i++) {
            // A ray parallel to a slab misses unless its origin already lies between that slab's
            // planes.
            if (Math.abs(d[i]) < 1e-9) {
                if (o[i] < mn[i] || o[i] > mx[i])
                    return null;
            } else {
                double a = (mn[i] - o[i]) / d[i], b = (mx[i] - o[i]) / d[i];
                // Swaps so that a is the near plane when the direction component is negative.
                if (a > b) {
                    double tmp = a;
                    a = b;
                    b = tmp;
                }
                t0 = Math.max(t0, a);
                t1 = Math.min(t1, b);
                if (t1 < t0)
                    return null;
            }
        }
        return new double[] {t0};
    }

    private static boolean inView(class_310 mc, class_746 me, class_243 eye, class_1657 p, Holder h) {
        // Samples the holder's axis at 15%, 50% and 85% of its height; one point that is on screen
        // with a clear line is enough.
        for (double fy : new double[] {0.15, 0.5, 0.85}) {
            class_243 pt = p.method_19538().method_1031(0, h.h() * fy, 0);
            if (onScreen(mc, me, pt) && clear(mc, eye, pt))
                return true;
        }
        return false;
    }

    /**
     * Projects the target onto the camera basis, with z as the depth along the view, and compares
     * the horizontal and vertical slopes with the half-fov tangents. For example, tanH 1.0 accepts
     * a point 5 blocks to the side at depth 5, but not one 6 blocks to the side.
     */
    private static boolean onScreen(class_310 mc, class_746 me, class_243 target) {
        class_4184 cam = mc.field_1773.method_19418();
        class_243 d = target.method_1020(cam.method_19326());
        class_243 f = class_243.method_1030(cam.method_19329(), cam.method_19330());
        double z = d.method_1026(f);
        // Points behind the camera or within 0.05 of it count as off screen.
        if (z <= 0.05)
            return false;
        class_243 right = f.method_1036(new class_243(0, 1, 0));
        // Looking straight up or down makes the cross product vanish, so +x is used instead.
        if (right.method_1027() < 1e-6)
            right = new class_243(1, 0, 0);
        right = right.method_1029();
        class_243 up = right.method_1036(f).method_1029();
        double tv = tanV, th = tanH;
        // Until a frame has set tanV, the tangents come from the fov option and the window's
        // aspect ratio.
        if (tv <= 0) {
            tv = Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2);
            th = tv * mc.method_22683().method_4489() / Math.max(1, mc.method_22683().method_4506());
        }
        return Math.abs(d.method_1026(right) / z) <= th && Math.abs(d.method_1026(up) / z) <= tv;
    }

    /**
     * Block raycast from the eye to the target. The line counts as clear on a miss or when the hit
     * lies within 0.6 blocks of the target, since 0.36 is that distance squared.
     */
    private static boolean clear(class_310 mc, class_243 from, class_243 to) {
        class_239 hit = mc.field_1687.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, mc.field_1724));
        return hit == null || hit.method_17783() == class_239.class_240.field_1333
                || hit.method_17784().method_1025(to) < 0.36;
    }

    // Climax

    private static void onClimax(UUID holder, String kind, int ag, long msLeft) {
        // A server climax replaces a pending hit: the riser stops, the holder's after-state is set
        // from the payload, and the climax is centred on the local player's feet. Fear is set to 1
        // so that climaxTick() can ease it down.
        pendingUntil = 0;
        if (riser != null)
            DeliriumSounds.stop(riser, true);
        riser = null;
        // The holder may not be listed yet; if so it is created with the default box.
        Holder h = HOLDERS.computeIfAbsent(holder, k -> new Holder());
        h.st = kind;
        h.until = System.currentTimeMillis() + msLeft;
        h.again = ag;
        // The vignette lasts at least as long as this after-state.
        afterUntil = Math.max(afterUntil, h.until);
        afterKind = kind;
        class_310 mc = class_310.method_1551();
        // Centered on the player.
        class_243 center = mc.field_1724 != null ? mc.field_1724.method_19538() : class_243.field_1353;
        climax = new Climax(kind, holder, center);
        focus = holder;
        fear = 1;
    }

    /**
     * Advances the climax clock, eases fear, fires each kind's timed cues through once(), then
     * stages the clone circle and ends the climax at dur.
     */
    private static void climaxTick(class_310 mc, float dt) {
        Climax c = climax;
        c.t += dt;
        float t = c.t;
        float fall = DISBELIEF.equals(c.kind) ? 0.7f : c.dur;
        // Fear falls from 1 toward 0.3 over the whole duration; disbelief falls toward 0.1 within
        // 0.7 s. For example, terror at t = 2 of 4 s gives smooth(0.5) = 0.5, so fear is 0.65.
        fear = lerp(1f, DISBELIEF.equals(c.kind) ? 0.1f : 0.3f, smooth(t / fall));

        // One-shot cues.
        switch (c.kind) {
            // Terror spreads its cues: burst and silence at 0, the impact with shake and slow at
            // 0.45 s, the forced turn at 0.62 s, and the ring and chat line at 0.85 s.
            case TERROR -> {
                if (c.once("b", 0)) { burst(1f); silence = 0.5f; heartPause = 0.45f; }
                if (c.once("hit", 0.45f)) { DeliriumSounds.play(DeliriumSounds.BOOM, 0.9f, 1); growl(1f); blink = Math.max(blink, 0.18f); shake = 1f; fovKick = 8f; slow = 0.7f; slowT = 3f; }
                if (c.once("away", 0.62f)) gazeAway(mc);
                if (c.once("ring", 0.85f)) { DeliriumSounds.play(DeliriumSounds.RING, 1f, 1); say(c.kind); }
            }
            case STUPOR -> {
                if (c.once("frz", 0)) { burst(1f); freeze = 2.8f; frostHold = 2.8f; heartBoost = 1f; heartBoostT = 2.8f; DeliriumSounds.play(DeliriumSounds.BOOM, 0.5f, 1); }
                if (c.once("say", 0.3f)) say(c.kind);
                if (c.once("out", 2.8f)) blink = Math.max(blink, 0.1f);
            }
            case PANIC -> {
                if (c.once("hit", 0)) { burst(1f); growl(1f); DeliriumSounds.play(DeliriumSounds.BOOM, 0.7f, 1); }
                if (c.once("away", 0.12f)) { gazeAway(mc); shove(mc); }
                if (c.once("say", 0.4f)) say(c.kind);
            }
            case DISBELIEF -> {
                if (c.once("calm", 0)) { burst(0.4f); calm = 1.6f; DeliriumSounds.play(DeliriumSounds.RING, 0.35f, 1); }
                if (c.once("say", 0.25f)) say(c.kind);
            }
            case RAGE -> {
                if (c.once("hit", 0)) { burst(1f); DeliriumSounds.play(DeliriumSounds.BOOM, 0.6f, 1); redHold = 2.6f; redFront = 0; heartBoost = 0.9f; heartBoostT = 2.4f; }
                if (c.once("say", 0.3f)) say(c.kind);
            }
        }
        // Clone circle, shared by every kind.
        float hitT = TERROR.equals(c.kind) ? 0.45f : 0;
        // Disbelief clones appear at 0 and leave at 1.1 s, with no howl, words or breath. The
        // other kinds align the circle with their impact time and send the clones back 0.55 s
        // before the end.
        if (DISBELIEF.equals(c.kind)) {
            if (c.once("circle", 0)) circleOut(mc, c);
            if (c.once("fade", 1.1f)) circleBack();
        } else {
            if (c.once("circle", hitT)) circleOut(mc, c);
            if (c.once("howl", hitT + 0.08f)) howl();
            if (c.once("words", hitT)) { wordBurst = 6; burstT = 0; }
            if (c.once("breath", hitT + 0.9f) && !RAGE.equals(c.kind))
                DeliriumSounds.play(DeliriumSounds.BREATH, 0.55f, 1);
            if (c.once("back", c.dur - 0.55f)) circleBack();
        }
        // circleBack() only changes shades still in wait, peel or hold, so calling it again does
        // nothing to shades already scattering.
        if (t >= c.dur) {
            circleBack(); // safety if still present
            climax = null;
            // Leaves fear at most 0.3 for the normal path to continue from.
            fear = Math.min(fear, 0.3f);
        }
    }

    /**
     * Shows the kind's line to the local player with two formatting codes; does nothing when there
     * is no line or no player.
     */
    private static void say(String kind) {
        class_310 mc = class_310.method_1551();
        String line = LINES.get(kind);
        if (line != null && mc.field_1724 != null)
            mc.field_1724.method_7353(net.minecraft.class_2561.method_43470(line)
                    .method_27695(net.minecraft.class_124.field_1080, net.minecraft.class_124.field_1056), false);
    }

    /**
     * Shared impact: a ring with amplitude 1.6k, aura flare raised to k, ink surge raised to 0.35k
     * and 14k fast motes. For example, k 0.4 gives 6 motes.
     */
    private static void burst(float k) {
        ringOut(1.6f * k, 1.35f);
        auraFlare = Math.max(auraFlare, k);
        inkSurge = Math.max(inkSurge, 0.35f * k);
        moteBurst(Math.round(14 * k));
    }

    /**
     * Each ring stores its start on the tick clock. At most four are kept, matching the four slots
     * in Frame.
     */
    private static void ringOut(float amp, float speed) {
        RINGS.add(new float[] {time, amp, speed});
        if (RINGS.size() > 4)
            RINGS.remove(0);
    }

    // Delirium-only physical effects

    private static float gazeT = -1;
    /**
     * nanoTime of the last frame; 0 before the first frame, so the first fdt is 16 ms.
     */
    private static long lastFrameNs;

    /**
     * Start yaw and pitch, yaw offset and target pitch of the forced turn; gazeT is its elapsed
     * time, or -1 when idle.
     */
    private static float gazeFromYaw, gazeDy, gazeFromPitch, gazeToPitch;

    /** Starts a quick forced turn away; eased in camRotation. */
    private static void gazeAway(class_310 mc) {
        // Records the start pose, a 65 degree turn to a random side and a target pitch of 18;
        // camRotation() plays the turn over 0.38 s.
        if (mc.field_1724 == null)
            return;
        int side = ThreadLocalRandom.current().nextBoolean() ? 1 : -1;
        gazeFromYaw = mc.field_1724.method_36454();
        gazeFromPitch = mc.field_1724.method_36455();
        gazeDy = side * 65;
        gazeToPitch = 18;
        gazeT = 0;
    }

    /**
     * Pushes the player horizontally away from the holder through method_5762: 0.9 along each axis
     * of the unit direction, plus 0.15 up.
     */
    private static void shove(class_310 mc) {
        class_1657 h = focus == null ? null : mc.field_1687.method_18470(focus);
        if (h == null || mc.field_1724 == null)
            return;
        class_243 away = mc.field_1724.method_19538().method_1020(h.method_19538()).method_18805(1, 0, 1).method_1029();
        mc.field_1724.method_5762(away.field_1352 * 0.9, 0.15, away.field_1350 * 0.9);
    }

    /** Heartbeat, motes, words, frost, muffling and ring upkeep. */
    private static void effectsTick(class_310 mc, class_746 me, float dt) {
        // Runs every tracked tick after the fear update; each effect rate here is derived from
        // fear, gaze, deny and the climax.
        class_1657 h = focus == null ? null : mc.field_1687.method_18470(focus);
        float calmK = calm > 0 ? 0.25f : 1;
        float heartK = climax != null ? 1 : gazeSlow;
        // Heart volume is 0.2..1 once fear is above 0.03, quartered while calm and scaled by
        // gazeSlow outside a climax; heartBoost sets a floor. For example, fear 0.5 at full gaze
        // gives 0.6.
        float heartVol = Math.max(fear > 0.03f ? (0.2f + 0.8f * fear) * calmK * heartK : 0, heartBoost);
        // Heart rate goes from 64 to 160 bpm with fear, or is fixed at 72 while calm. For example,
        // fear = 0.5 gives 112 bpm, a beat every 0.54 s.
        float bpm = calm > 0 ? 72 : 64 + 96 * Math.max(fear, heartBoost);
        heartT -= dt;
        // A beat waits for heartPause to end. Each beat resets the pulse to 1 and, while seeing,
        // emits a ring whose amplitude grows with fear.
        if (heartVol > 0.02f && heartPause <= 0 && heartT <= 0) {
            DeliriumSounds.play(DeliriumSounds.HEART, heartVol, 1);
            beat = 1;
            heartT = 60f / bpm;
            if (seeing)
                ringOut(0.35f + 0.75f * fear, 0.8f);
        }
        // The pulse decays at rate 5, to about 37% after 0.2 s.
        beat *= (float) Math.exp(-dt * 5);

        if (h != null) {
            // Motes grow with fear while seeing, none during a climax.
            float moteRate = seeing && climax == null ? 2f + 16f * fear : 0;
            // For example, fear 0.5 while seeing gives 2 + 8 = 10 motes per second.
            moteT -= dt;
            if (moteRate > 0 && moteT <= 0) {
                spawnMote(mc, h, false);
                moteT = 1f / moteRate;
            }
            // Words climb with fear and gaze; steady flow, not an event.
            float wordRate = climax != null ? (DISBELIEF.equals(climax.kind) || climax.t >= climax.dur - 1.2f ? 0 : 1.8f)
                    : seeing && fear > 0.08f ? 0.5f + 3.2f * fear * fear : 0;
            // Outside a climax, fear 0.5 gives 0.5 + 0.8 = 1.3 words per second, each gap a random
            // 0.6..1.4 divided by that rate. During a climax words run at 1.8 per second, stop 1.2
            // s before its end, and never run for disbelief.
            wordT -= dt;
            if (wordRate > 0 && wordT <= 0) {
                spawnWord(h, FEAR_WORDS, false);
                wordT = rnd(0.6f, 1.4f) / wordRate;
            }
            // Climax burst + Disbelief denial words.
            burstT -= dt;
            // Burst words follow each other every 0.11 s until wordBurst runs out.
            if (wordBurst > 0 && burstT <= 0) {
                spawnWord(h, FEAR_WORDS, true);
                wordBurst--;
                burstT = 0.11f;
            }
            float denyRate = climax != null && DISBELIEF.equals(climax.kind) && climax.t > 0.3f ? 0.75f
                    : deny > 0.3f ? 0.75f : 0;
            // Denial words run at 0.75 per second during a disbelief climax past 0.3 s, or while
            // deny exceeds 0.3.
            denyT -= dt;
            if (denyRate > 0 && denyT <= 0) {
                spawnWord(h, DENY_WORDS, false);
                denyT = rnd(0.8f, 1.2f) / denyRate;
            }
            avertT -= dt;
            // Spawns the follow-up avert word queued by camRotation(), 0.25 s after the first one.
            if (avertQ > 0 && avertT <= 0) {
                spawnWord(h, AVERT_WORDS, false);
                avertQ--;
            }
            // Frost spreads over the ground toward the player as fear grows.
            float reach = (float) (0.65 * me.method_19538().method_1022(h.method_19538()) + 0.4);
            // Frost radius starts at fear = 0.25 and reaches its full value at fear = 0.97. At full it
            // overshoots the reach by 0.6, which is what lets the frost vignette trigger.
            float frostR = Math.max(smooth((fear - 0.25f) / 0.72f) * (reach + 0.6f) * gazeSlow, 0);
            // For example, a holder 10 blocks away gives a reach of 6.9. At fear 0.97 and full
            // gazeSlow, frostR is 7.5, which reaches the player and raises frost. Sparks appear on
            // 80% of ticks once frostR passes 0.3.
            if (frostR > 0.3f && ThreadLocalRandom.current().nextFloat() < 0.8f)
                frostSpark(mc, h, frostR);
            // The frost vignette only starts while the player is seeing the holder; transients()
            // decays it afterwards.
            if (frostR >= reach && seeing)
                frost = Math.max(frost, 0.6f);

            // Muffle the near world.
            muffle(Math.max(0, smooth((fear - 0.12f) / 0.7f) * gazeSlow));
        } else {
            // With the holder not loaded in the world, the ambience is not muffled.
            muffle(0);
        }

        tickWords(dt);
        tickShades(mc, dt);
        // A ring is dropped once its radius passes 2.6; for example, at speed 1.35 that takes
        // about 1.9 s.
        RINGS.removeIf(r -> (time - r[0]) * r[2] > 2.6f);
    }

    /**
     * Per-tick decay of the short effects: exponential for shake, fov kick, flare, ink surge and
     * repel, linear for the rest. While their Hold or T timers run, frost, red, slow and
     * heartBoost are kept up instead.
     */
    private static void transients(float dt) {
        blink = Math.max(0, blink - dt);
        shake *= (float) Math.exp(-dt * 4);
        fovKick *= (float) Math.exp(-dt * 3);
        auraFlare *= (float) Math.exp(-dt * 2.2);
        inkSurge *= (float) Math.exp(-dt * 1.6);
        repel *= (float) Math.exp(-dt * 3);
        repelCD -= dt;
        if (frostHold > 0) {
            frostHold -= dt;
            // While held, frost climbs to at most 0.95, which takes about 0.6 s from 0.
            frost = Math.min(0.95f, frost + dt * 1.6f);
        } else {
            frost = Math.max(0, frost - dt * 0.45f);
        }
        if (redHold > 0) {
            redHold -= dt;
            red = Math.min(0.75f, red + dt * 3f);
        } else {
            red = Math.max(0, red - dt * 0.6f);
        }
        // The red front grows by 2.6 per second up to 2.4 while any red remains, and restarts from
        // 0 once red clears.
        redFront = red > 0 ? Math.min(2.4f, redFront + dt * 2.6f) : 0;
        freeze = Math.max(0, freeze - dt);
        if (slowT > 0)
            slowT -= dt;
        else
            slow = Math.max(0, slow - dt * 0.5f);
        silence = Math.max(0, silence - dt);
        heartPause = Math.max(0, heartPause - dt);
        if (heartBoostT > 0)
            heartBoostT -= dt;
        else
            heartBoost = Math.max(0, heartBoost - dt);
        calm = Math.max(0, calm - dt);
    }

    // Per-frame state

    /** Runs the camera forcing, then fills FRAME for this frame's renderers. */
    private static void onFrameStart(class_4184 cam, float tickDelta, Matrix4f proj,
                                     Matrix4f view) {
        class_310 mc = class_310.method_1551();
        long ns = System.nanoTime();
        // Frame delta from nanoTime, clamped to 0..0.1 s; only camRotation() uses it.
        float fdt = lastFrameNs == 0 ? 0.016f
                : net.minecraft.class_3532.method_15363((ns - lastFrameNs) / 1e9f, 0f, 0.1f);
        lastFrameNs = ns;
        // Cleared first, so an early return leaves no capture, measurement or post pass active for
        // this frame.
        measureNow = drawLive = false;
        // Camera tangents from the projection, used by onScreen.
        if (proj != null && proj.m11() > 1e-4f && proj.m00() > 1e-4f) {
            tanV = 1f / proj.m11();
            tanH = 1f / proj.m00();
        }
        if (mc.field_1724 == null || mc.field_1687 == null
                || nothingToTrack())
            return;
        // Camera forcing runs on every frame the tick tracks, even when nothing is drawn.
        camRotation(mc, fdt);
        // Camera forcing above has already run; only the visual build below needs frameLive.
        if (!frameLive)
            return;

        class_243 cp = cam.method_19326();
        class_1657 h = focus == null ? null : mc.field_1687.method_18470(focus);
        Frame f = FRAME;
        f.holder = focus;
        f.time = time;
        f.beat = beat;
        if (h != null) {
            // Interpolated holder position, camera position and negated yaw in radians for this
            // frame; measure() and snapshots undo exactly these values.
            snapHolder = h.method_30950(tickDelta);
            snapCam = cp;
            snapYaw = -Math
                    .toRadians(net.minecraft.class_3532.method_17821(tickDelta, h.field_6220, h.field_6283));
        }
        float rel = relS;
        // Aura follows gaze and grows with fear; release cuts the fear part by up to 60%; the sum
        // is capped at 1.6 before repel is added. For example, fear 1 with no flare, no release
        // and full gaze gives 1.0.
        f.aura = gaze * Math.min(1.6f,
                (0.35f + 0.65f * fear) * (1 - 0.6f * rel) + auraFlare) + repel;
        // The ink front starts at fear 0.15 and reaches 1.75 at 0.95, plus the surge. Release
        // removes it fully, and it scales with gazeSlow.
        float front = (1.75f * smooth((fear - 0.15f) / 0.8f) + inkSurge) * (1 - rel) * gazeSlow;
        float veilFront = 1.9f * veil;
        // When the clone veil's front (1.9 times veil) is larger it takes over, and ink opacity
        // ramps to 0.7 as veil reaches 0.35.
        if (veilFront > front) {
            f.inkFront = veilFront;
            f.ink = 0.7f * smooth(veil / 0.35f);
        } else {
            f.inkFront = front;
            f.ink = 1;
        }
        f.red = red;
        f.redFront = redFront;
        // Blink is passed as 0 or 1; its length comes from the blink countdown.
        f.blink = blink > 0 ? 1 : 0;
        f.deny = deny;
        lastVis = Math.max(Math.max(f.aura, f.inkFront),
                Math.max(Math.max(f.red, f.deny), veil));

        // Slots are cleared every frame, so with fewer rings the trailing slots stay at -1.
        for (int i = 0; i < 4; i++) {
            f.rings[i] = -1;
            f.ringsA[i] = 0;
        }
        f.ringsLive = false;
        int n = 0;
        // Rings fill slots oldest first. Alpha falls linearly to 0 at radius 2.4 and scales with
        // gaze; for example, amplitude 1.6 at radius 1.2 with full gaze gives 0.8.
        for (int i = Math.max(0, RINGS.size() - 4); i < RINGS.size(); i++) {
            float[] r = RINGS.get(i);
            float rad = (time - r[0]) * r[2];
            f.rings[n] = rad;
            f.ringsA[n] = r[1] * Math.max(0, 1 - rad / 2.4f) * gaze;
            if (f.ringsA[n] > 0.002f)
                f.ringsLive = true;
            n++;
        }

        f.shades.clear();
        for (Shade sh : SHADES) {
            // Shades still waiting for a mesh, or finished, are left out; the others get a fresh
            // model matrix.
            if ("off".equals(sh.st) || sh.mesh.isEmpty())
                continue;
            shadeModel(sh, cp);
            f.shades.add(sh);
        }
        f.words.clear();
        for (Word w : WORDS_LIVE) {
            // Words are handed over as offsets from the current camera.
            w.x = (float) (w.p.field_1352 - cp.field_1352);
            w.y = (float) (w.p.field_1351 - cp.field_1351);
            w.z = (float) (w.p.field_1350 - cp.field_1350);
            f.words.add(w);
        }
        // wantSnapshot alone keeps drawLive on, because mesh capture only runs while drawLive or
        // measureNow is set.
        drawLive = lastVis > 0.004f || f.ringsLive || f.blink > 0 || !f.shades.isEmpty()
                || !f.words.isEmpty() || wantSnapshot;
        // Measure the holder's mesh every 4th frame while drawing, every 8th otherwise.
        if (h != null) {
            // The counter advances only on frames with a loaded holder.
            measureNow = ++measureTick % (drawLive ? 4 : 8) == 0;
        }
        if (drawLive && h != null && proj != null && view != null) {
            Holder hd = HOLDERS.get(focus);
            // 4.4 is the default height when the holder has no entry.
            float bh = hd == null ? 4.4f : hd.h();
            // Aims at half the holder's height above its interpolated feet, relative to the
            // camera.
            screenOf(snapHolder.method_1031(0, bh * 0.5, 0).method_1020(cp), bh, proj, view, f);
        }
    }

    /** Projects the holder's centre (camera-relative) to screen uv and estimates its
     *  screen radius; when it is behind or too close to the camera the centre is pushed
     *  toward the screen edge and the radius is 0. */
    private static void screenOf(class_243 rel, float bh, Matrix4f proj, Matrix4f view, Frame f) {

        // The camera-relative position with w = 1 goes through the view matrix into eye space,
        // where forward is -z.
        Vector4f v = new Vector4f((float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350, 1);
        view.transform(v);
        float vx = v.x, vy = v.y, z = -v.z;
        // Behind the camera or nearer than 0.3 no perspective divide is done; only the on-screen
        // direction is kept, and the centre is placed 0.45 uv from the middle along it.
        if (z < 0.30f) {
            float l = Math.max(1e-4f, (float) Math.hypot(vx * proj.m00(), vy * proj.m11()));
            f.cx = 0.5f + vx * proj.m00() / l * 0.45f;
            f.cy = 0.5f + vy * proj.m11() / l * 0.45f;
            f.cr = 0;
        } else {
            proj.transform(v);
            f.cx = 0.5f + v.x / v.w * 0.5f;
            f.cy = 0.5f + v.y / v.w * 0.5f;
            // Half of 0.45 of the height, scaled by m11/z into the same units as cy. For example,
            // height 4.4, m11 1.7 and z 10 give 0.168.
            f.cr = 0.5f * (bh * 0.45f) * proj.m11() / z;
        }
    }

    // Gaze control

    private static void camRotation(class_310 mc, float fdt) {
        // Per frame: plays the forced turn, or otherwise pushes the view away from a holder in a
        // panic or terror after-state.
        class_746 me = mc.field_1724;
        // Climax turn away, eased; manual movement cannot cancel.
        if (gazeT >= 0) {
            gazeT += fdt;
            // Ease-out cubic over 0.38 s, k = 1 - (1 - t/0.38)^3; halfway gives 0.875.
            float k = 1 - (float) Math.pow(1 - Math.min(1f, gazeT / 0.38f), 3);
            // Each frame turns by the difference to the eased target pose, so any mouse movement
            // in between is overwritten.
            turn(me, gazeFromYaw + gazeDy * k - me.method_36454(),
                    lerp(gazeFromPitch, gazeToPitch, k) - me.method_36455());
            if (gazeT >= 0.38f)
                gazeT = -1;
            // No avert push runs while a forced turn is playing.
            return;
        }
        Holder fh = focus == null ? null : HOLDERS.get(focus);
        // The avert push acts only while a panic or terror after-state runs outside a climax and
        // the holder is in view.
        boolean avert = fh != null && fh.until > System.currentTimeMillis()
                && (PANIC.equals(fh.st) || TERROR.equals(fh.st)) && climax == null;
        class_1657 h = avert && inView ? mc.field_1687.method_18470(focus) : null;
        // Freeze suppresses the push, as does a distance beyond radius, compared squared.
        if (h == null || freeze > 0 || h.method_5858(me) > radius * radius)
            return;
        class_243 to = h.method_19538().method_1031(0, fh.h() * 0.6, 0).method_1020(me.method_33571());
        // Yaw and pitch in degrees that would aim the eyes at 60% of the holder's height.
        float ty = (float) (net.minecraft.class_3532.method_15349(to.field_1350, to.field_1352) * 180 / Math.PI) - 90;
        float tp = (float) -(net.minecraft.class_3532.method_15349(to.field_1351, Math.hypot(to.field_1352, to.field_1350)) * 180 / Math.PI);
        // The yaw difference is wrapped to -180..180, so the shorter way is measured.
        float dy = net.minecraft.class_3532.method_15393(ty - me.method_36454());
        float dp = tp - me.method_36455();
        float ang = (float) Math.hypot(dy, dp);
        float R = 28;
        // The push only acts within 28 degrees of that aim.
        if (ang >= R)
            return;
        float push = (R - ang) / R;
        float ny = ang > 0.01f ? dy / ang : 1, np = ang > 0.01f ? dp / ang : 0;
        // Push speed grows from 25 degrees per second at the edge to 175 at the centre. For
        // example, 14 degrees off gives push 0.5 and 100 degrees per second, turned away from the
        // aim.
        float sp = (25f + 150f * push) * fdt;
        turn(me, -ny * sp, -np * sp);
        // Strong pushes, within about 19.6 degrees, trigger the repel flash, a whisper and an
        // avert word at most every 1.3 s; half the time a second word follows.
        if (push > 0.3f && repelCD <= 0) {
            repelCD = 1.3f;
            repel = 1;
            DeliriumSounds.playAt(DeliriumSounds.WHISPER, h.method_19538().method_1031(0, fh.h() * 0.6, 0),
                    0.35f, 1);
            spawnWord(h, AVERT_WORDS, false);
            avertQ = ThreadLocalRandom.current().nextBoolean() ? 1 : 0;
            avertT = 0.25f;
        }
    }

    private static void turn(class_746 me, float dYaw, float dPitch) {
        me.method_5872(dYaw / 0.15, dPitch / 0.15); // method_5872 scales its input by 0.15
    }

    // Audio

    private static void growl(float vol) {
        class_1657 h = focus == null ? null : class_310.method_1551().field_1687.method_18470(focus);
        if (h != null)
            DeliriumSounds.growlAround(h, vol);
    }

    private static void howl() {
        class_1657 h = focus == null ? null : class_310.method_1551().field_1687.method_18470(focus);
        if (h != null)
            DeliriumSounds.playAt(DeliriumSounds.HOWL, h.method_19538().method_1031(0, 3.5, 0), 1, 1);
    }

    /**
     * duck is the wanted ambience factor; duckApplied is the last value handed to DeliriumSounds.
     */
    private static float duck = 1, duckApplied = 1;

    /** Muffle: near a held fear, the ambience is drowned. */
    private static void muffle(float m) {
        // silence forces 0.05; otherwise a full muffle of m = 1 leaves 0.25.
        duck = silence > 0 ? 0.05f : 1f - 0.75f * m;
    }

    /** Reapply volumes only on a noticeable change. */
    private static void syncDuck() {
        float d = duck();
        // Refreshes when the factor moved by more than 0.04 or returned exactly to 1, so the final
        // unmuted level is never left slightly off.
        if (Math.abs(d - duckApplied) > 0.04f || (d == 1 && duckApplied != 1)) {
            duckApplied = d;
            DeliriumSounds.refreshVolumes();
        }
    }

    static float duck() {
        // Ducking applies only while the frame is live.
        return frameLive ? duck : 1f;
    }

    // Particles and words

    private static void spawnMote(class_310 mc, class_1657 h, boolean fast) {
        // Spawns at a random point in the holder's box (60% of its width), drifting toward the
        // player's eyes and faster for bursts; about a third of the time a second, smaller
        // particle follows.
        Holder hd = HOLDERS.get(h.method_5667());
        float bh = hd == null ? 4.4f : hd.h(), bw = hd == null ? 4.2f : hd.w();
        ThreadLocalRandom r = ThreadLocalRandom.current();
        class_243 p = h.method_19538().method_1031((r.nextDouble() - 0.5) * bw * 0.6, r.nextDouble() * bh,
                (r.nextDouble() - 0.5) * bw * 0.6);
        class_243 to = mc.field_1724.method_33571().method_1020(p).method_1029()
                .method_1021((fast ? 0.20 : 0.09) + r.nextDouble() * 0.06);
        mc.field_1687.method_8406(new class_2390(new Vector3f(0.05f, 0.015f, 0.03f), 1.1f + r.nextFloat() * 0.9f),
                p.field_1352, p.field_1351, p.field_1350, to.field_1352, to.field_1351 + 0.01, to.field_1350);
        if (r.nextFloat() < 0.35f)
            mc.field_1687.method_8406(new class_2390(new Vector3f(0.85f, 0.25f, 0.06f), 0.6f), p.field_1352,
                    p.field_1351, p.field_1350, to.field_1352, to.field_1351, to.field_1350);
    }

    private static void moteBurst(int n) {
        class_310 mc = class_310.method_1551();
        class_1657 h = focus == null ? null : mc.field_1687.method_18470(focus);
        if (h != null)
            for (int i = 0; i < n; i++)
                spawnMote(mc, h, true);
    }

    /**
     * Places one particle on the ground at radius r plus or minus 0.3, within 1.2 rad of the
     * direction from the holder toward the player, at the holder's block floor plus 0.06.
     */
    private static void frostSpark(class_310 mc, class_1657 h, float r) {
        ThreadLocalRandom rr = ThreadLocalRandom.current();
        class_243 toMe = mc.field_1724.method_19538().method_1020(h.method_19538()).method_18805(1, 0, 1);
        double base = Math.atan2(toMe.field_1352, toMe.field_1350);
        double a = base + (rr.nextDouble() - 0.5) * 2.4, rad = r + (rr.nextDouble() - 0.5) * 0.6;
        double x = h.method_23317() + Math.sin(a) * rad, z = h.method_23321() + Math.cos(a) * rad;
        double y = Math.floor(h.method_23318()) + 0.06;
        mc.field_1687.method_8406(
                new class_2390(new Vector3f(0.62f, 0.72f, 0.90f), 0.5f),
                x, y, z, 0, 0, 0
        );
    }

    /**
     * Drops the oldest word at 28, picks a word that is not on screen and is not the last one
     * (falling back to any word from the pool), takes the chosen side's least recently used lane
     * of six, and launches the word sideways from near the holder.
     */
    private static void spawnWord(class_1657 h, String[] pool, boolean fast) {
        boolean denyW = pool == DENY_WORDS;
        if (WORDS_LIVE.size() >= 28)
            WORDS_LIVE.remove(0);
        Set<String> live = new HashSet<>();
        for (Word w : WORDS_LIVE)
            live.add(w.text);
        List<String> free = new ArrayList<>();
        for (String w : pool)
            if (!live.contains(w) && !w.equals(lastWord))
                free.add(w);
        ThreadLocalRandom r = ThreadLocalRandom.current();
        String pick = free.isEmpty() ? pool[r.nextInt(pool.length)] : free.get(r.nextInt(free.size()));
        lastWord = pick;
        Holder hd = HOLDERS.get(h.method_5667());
        float bh = hd == null ? 4.4f : hd.h();
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        // Horizontal camera forward and its perpendicular, ignoring pitch.
        class_243 fwd = class_243.method_1030(0, cam.method_19330());
        class_243 right = new class_243(-fwd.field_1350, 0, fwd.field_1352);
        // Flips the side 80% of the time and keeps it otherwise.
        int side = wordSide = r.nextFloat() < 0.8f ? -wordSide : wordSide; // mostly alternate
        float[] used = LANES[side < 0 ? 0 : 1];
        // On ties the lower index wins.
        int lane = 0; // oldest lane
        for (int i = 1; i < used.length; i++)
            if (used[i] < used[lane])
                lane = i;
        used[lane] = time;
        // Denial words at fixed heights, the others in the chosen lane.
        float ln = denyW
                ? (pick.equals(DENY_WORDS[0]) ? 0.30f : pick.equals(DENY_WORDS[1]) ? 0.55f : 0.80f)
                : (lane + rnd(0.35f, 0.65f)) / used.length;
        // For example, lane 2 of 6 with an offset of 0.5 gives ln 0.417, so the word starts at
        // 0.517 of the holder's height and drifts slightly down at (0.417 - 0.45) * 1.6 = -0.05.
        Word w = new Word();
        w.text = pick;
        w.rgb = !denyW && r.nextFloat() < 0.75f ? 0xB43C3C : 0x848484;
        w.size = (denyW ? 0.25f : 0.34f) * rnd(0.85f, 1.10f);
        // Moved one block along the camera's horizontal forward and up to half a block to the
        // side.
        w.p = h.method_19538().method_1031(0, bh * (0.1 + ln), 0)
                .method_1019(right.method_1021(side * rnd(0f, 0.5f)))
                .method_1019(fwd.method_1021(1.0));
        // Sideways speed is 3..4.2, times 1.2 for bursts; denial words move at 0.55 of that.
        w.v = right.method_1021(side * rnd(3.0f, 4.2f) * (fast ? 1.2f : 1f) * (denyW ? 0.55f : 1f))
                .method_1031(0, (ln - 0.45f) * 1.6f * (denyW ? 0.55f : 1f), 0);
        // Denial words live 2.6..3.2 s, the others 1.7..2.4 s.
        w.max = denyW ? rnd(2.6f, 3.2f) : rnd(1.7f, 2.4f);
        w.ph = r.nextFloat() * 9;
        WORDS_LIVE.add(w);
    }

    private static void tickWords(float dt) {
        // Jitter grows with fear.
        float shakeAmp = 0.012f + 0.05f * fear;
        for (Word w : WORDS_LIVE) {
            // Moves by velocity, damps velocity by exp(-0.32 dt), sets alpha, then adds a sine
            // jitter scaled by dt.
            w.life += dt;
            w.p = w.p.method_1019(w.v.method_1021(dt));
            w.v = w.v.method_1021(Math.exp(-dt * 0.32)); // drift slows
            float t = w.life / w.max;
            // Fades in over the first 8% of life, holds 0.9 until 45%, then fades smoothly to 0.
            // For example, t = 0.725 gives 0.9 * (1 - 0.5) = 0.45.
            w.alpha = 0.9f * Math.min(1, t / 0.08f) * (1 - smooth((t - 0.45f) / 0.55f));
            w.p = w.p.method_1031(Math.sin(time * 41 + w.ph) * shakeAmp * dt * 20,
                    Math.sin(time * 33 + w.ph * 1.7) * shakeAmp * dt * 20, 0);
        }
        WORDS_LIVE.removeIf(w -> w.life >= w.max);
    }

    // Cloning (snapshot → spiral → scatter)

    static void takeSnapshot(List<DeliriumCapture.Batch> batches) {
        // Acts only after circleOut() asked for a snapshot. It keeps each non-empty batch of the
        // focused holder as a Piece built from copyData(); with no pieces, wantSnapshot stays set
        // and a later frame tries again.
        if (!wantSnapshot)
            return;
        List<Piece> out = new ArrayList<>();
        for (var b : batches)
            if (b.holder.equals(FRAME.holder) && !b.sink.isEmpty())
                out.add(new Piece(b.texture, b.sink.copyData()));
        if (out.isEmpty())
            return;
        snapshot = new Snap(FRAME.holder, out, snapHolder, snapCam, snapYaw);
        wantSnapshot = false;
        // Shades already waiting get the mesh at once; later ones pick it up in tickShades().
        for (Shade sh : SHADES)
            if ("wait".equals(sh.st))
                useSnap(sh, snapshot);
    }

    /** Measures the holder's mesh bounds in its own yaw frame to refine its box. */
    static void measure(List<DeliriumCapture.Batch> batches) {
        // Needs the focused holder and its entry; otherwise nothing is updated.
        if (FRAME.holder == null)
            return;
        Holder hd = HOLDERS.get(FRAME.holder);
        if (hd == null)
            return;
        // Yaw-only inverse of this frame's model.
        double ox = snapHolder.field_1352 - snapCam.field_1352;
        double oy = snapHolder.field_1351 - snapCam.field_1351;
        double oz = snapHolder.field_1350 - snapCam.field_1350;
        // Vertices arrive camera-relative. Subtracting the holder-minus-camera offset puts them at
        // the holder's feet, and rotating by the stored yaw undoes the holder's facing.
        double yaw = -snapYaw;
        double c = Math.cos(yaw), sn = Math.sin(yaw);
        float top = 0, ax = 0, az = 0;
        int n = 0;
        for (var b : batches) {
            if (!b.holder.equals(FRAME.holder))
                continue;
            float[] d = b.sink.data();
            int cnt = b.sink.floatCount();
            // DeliriumSink.FLOATS_PER_VERTEX (x,y,z,u,v) per vertex, position first
            for (int i = 0; i + 2 < cnt; i += DeliriumSink.FLOATS_PER_VERTEX) {
                double x = d[i] - ox, y = d[i + 1] - oy, z = d[i + 2] - oz;
                double bx = x * c + z * sn, bz = -x * sn + z * c;
                // Height is the highest vertex above the feet; width and depth are twice the
                // largest absolute offsets.
                top = Math.max(top, (float) y);
                ax = Math.max(ax, (float) Math.abs(bx));
                az = Math.max(az, (float) Math.abs(bz));
                n++;
            }
        }
        if (n < 12 || top < 0.3f)
            return; // partial frame / not visible — keep the estimate
        // Adds margins of 0.1 to height and 0.2 to width and depth, and caps depth at the larger
        // of width and 1. For example, top 2.0, ax 0.6 and az 1.5 give mh 2.1, mw 1.4 and md 1.4.
        float mh = top + 0.10f, mw = 2 * ax + 0.20f, md = Math.min(2 * az + 0.20f, Math.max(mw, 1f));
        // Smooth toward the new reading (kills frame-to-frame wobble).
        hd.mh = hd.mh == 0 ? mh : lerp(hd.mh, mh, 0.35f);
        // 0 means never measured, so the first reading is taken whole; later readings move 35% of
        // the way.
        hd.mw = hd.mw == 0 ? mw : lerp(hd.mw, mw, 0.35f);
        hd.md = hd.md == 0 ? md : lerp(hd.md, md, 0.35f);
    }

    private static void useSnap(Shade sh, Snap sn) {
        // All shades share the snapshot's piece list; switching to peel starts their spiral.
        sh.mesh = sn.mesh;
        sh.holderSnap = sn.holder;
        sh.camSnap = sn.cam;
        sh.yawSnap = sn.yaw;
        sh.st = "peel";
    }

    private static void circleOut(class_310 mc, Climax c) {
        // Places a clone at each target from DeliriumLayout (asked for 9) and replaces any old
        // clones. Each clone starts at the holder's feet, waits for the mesh, and gets spiral
        // parameters around the player.
        class_1657 h = mc.field_1687.method_18470(c.holder);
        if (h == null || mc.field_1724 == null)
            return;
        class_243 me = mc.field_1724.method_19538();
        List<class_243> targets = DeliriumLayout.targets(mc, c.kind, me, h.method_19538(), 9);
        SHADES.clear();
        // A snapshot of a different holder is dropped; one of the same holder is reused.
        if (snapshot != null && !snapshot.id().equals(c.holder))
            snapshot = null;
        double toWolf = angle(me, h.method_19538());
        double dW = Math.hypot(h.method_23317() - me.field_1352, h.method_23321() - me.field_1350);
        for (class_243 p : targets) {
            Shade sh = new Shade();
            double a = angle(me, p);
            // The turn from the holder's angle to the target's is wrapped to -180..180 degrees
            // before converting back, so clones take the shorter way around.
            double da = net.minecraft.class_3532.method_15338(Math.toDegrees(a - toWolf))
                    * Math.PI / 180;
            double r1 = Math.hypot(p.field_1352 - me.field_1352, p.field_1350 - me.field_1350);
            sh.center = me;
            sh.pos = h.method_19538(); // start at the holder
            // Disbelief clones appear in place: no turn, a fixed radius, a random delay of up to
            // 0.35 s and a 0.4 s peel.
            if (DISBELIEF.equals(c.kind)) {
                sh.a0 = (float) a;
                sh.da = 0;
                sh.r0 = (float) r1;
                sh.r1 = (float) r1;
                sh.t = -rnd(0f, 0.35f);
                sh.dur = 0.4f;
            } else {
                // For example, a 90 degree turn (1.571 rad) with 3 blocks of radius change starts
                // at about -0.08 to -0.20 s and peels for 0.55 + 0.346 + 0.09 = 0.99 s.
                sh.a0 = (float) toWolf;
                sh.da = (float) da; // convergence to ITS spot
                sh.r0 = (float) dW;
                sh.r1 = (float) r1;
                sh.t = -Math.abs(sh.da) * 0.05f - rnd(0f, 0.12f); // wider turns start later
                sh.dur = 0.55f + Math.abs(sh.da) * 0.22f
                        + (float) Math.abs(r1 - dW) * 0.03f; // longer for larger moves
            }
            sh.st = "wait";
            sh.alpha = 0;
            SHADES.add(sh);
            // A whisper plays at each target, 1.6 blocks up.
            DeliriumSounds.playAt(DeliriumSounds.WHISPER, p.method_1031(0, 1.6, 0), 0.25f, 1);
        }
        // The next built frame captures the holder's mesh for these clones.
        wantSnapshot = true;
    }

    private static void circleBack() {
        // Moves every live clone to scatter with a 0.06 s stagger in list order; the scatter sound
        // plays only if at least one clone changed.
        boolean any = false;
        int i = 0;
        for (Shade sh : SHADES) {
            if (!("peel".equals(sh.st) || "hold".equals(sh.st) || "wait".equals(sh.st)))
                continue;
            sh.st = "scatter";
            sh.t = -(i++) * 0.06f; // staggered
            sh.spawnAcc = 0;
            sh.burst = false;
            any = true;
        }
        if (any)
            DeliriumSounds.play(DeliriumSounds.SCATTER, 0.9f, 1);
    }

    private static void tickShades(class_310 mc, float dt) {
        // Waiting clones take the snapshot after 0.3 s or give up after 1.5 s. Peel follows the
        // spiral with ease-out, hold stays at the target, and scatter dissolves over 2.2 s. pres
        // collects the strongest presence, which becomes veil.
        float pres = 0;
        for (Shade sh : SHADES) {
            if ("wait".equals(sh.st)) {
                sh.wait += dt;
                if (sh.wait > 0.3f && snapshot != null)
                    useSnap(sh, snapshot);
                else if (sh.wait > 1.5f) {
                    // A positive t lets the removeIf below drop the shade.
                    sh.st = "off";
                    sh.t = 1;
                }
                continue;
            }
            if ("off".equals(sh.st))
                continue;
            sh.t += dt;
            // Negative t is the start delay; the shade keeps its pose meanwhile.
            if (sh.t < 0)
                continue;
            switch (sh.st) {
                case "peel" -> {
                    if (sh.t < 0)
                        continue;
                    // Ease-out cubic progress; half the duration covers 0.875 of the path.
                    float k = 1 - (float) Math.pow(1 - Math.min(1, sh.t / sh.dur), 3);
                    spiral(mc, sh, k);
                    // Alpha reaches SHADE_A after 30% of the peel; the rim turns on at 40%.
                    sh.alpha = SHADE_A * smooth(sh.t / sh.dur / 0.3f);
                    pres = Math.max(pres, sh.alpha / SHADE_A);
                    sh.rim = sh.t > sh.dur * 0.4f ? 1 : 0;
                    if (sh.t >= sh.dur) {
                        sh.st = "hold";
                        sh.t = 0;
                    }
                }
                case "hold" -> {
                    spiral(mc, sh, 1);
                    sh.alpha = SHADE_A;
                    sh.rim = 1;
                    pres = 1;
                    // Wait for explicit circleBack.
                }
                case "scatter" -> {
                    if (sh.t < 0)
                        continue;
                    // Over 2.2 s, dissolve grows to 1.1 while alpha and rim fade out.
                    float k = Math.min(1, sh.t / 2.2f);
                    sh.dissolve = 1.1f * (float) Math.pow(k, 1.1);
                    sh.alpha = SHADE_A * (1 - smooth(k));
                    pres = Math.max(pres, 1 - smooth(k));
                    sh.rim = (float) Math.pow(1 - k, 1.5);
                    // Smoke at 6 per second, falling toward 1.8, after an initial four at once.
                    sh.spawnAcc += dt * 6 * (1 - k * 0.7f);
                    if (!sh.burst) {
                        sh.burst = true;
                        sh.spawnAcc = 4;
                    }
                    // Smoke particles while dissolving.
                    while (sh.spawnAcc >= 1) {
                        sh.spawnAcc -= 1;
                        scatterMote(mc, sh);
                    }
                    if (k >= 1) {
                        sh.st = "off";
                        sh.alpha = 0;
                    }
                }
            }
        }
        // Finished clones are removed once their t is positive.
        SHADES.removeIf(shade -> "off".equals(shade.st) && shade.t > 0);
        veil = pres;
    }

    /** Places the shade on its spiral path at progress k, snapped to the ground. */
    private static void spiral(class_310 mc, Shade sh, float k) {
        // Angle and radius interpolate linearly with k around the player's position at circleOut()
        // time; the height comes from DeliriumLayout.groundY().
        double a = sh.a0 + sh.da * k;
        double r = lerp(sh.r0, sh.r1, k);
        double x = sh.center.field_1352 + Math.sin(a) * r, z = sh.center.field_1350 + Math.cos(a) * r;
        sh.pos = new class_243(x, DeliriumLayout.groundY(mc, x, z, sh.center.field_1351), z);
    }

    private static void scatterMote(class_310 mc, Shade sh) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // A random point in a 2.4-block square, 4 high around the clone, pushed horizontally away
        // from its axis at 0.03..0.07 and sinking slowly.
        class_243 p = sh.pos.method_1031((r.nextDouble() - 0.5) * 2.4, r.nextDouble() * 4,
                (r.nextDouble() - 0.5) * 2.4);
        class_243 v = p.method_1020(sh.pos.method_1031(0, 2.2, 0)).method_18805(1, 0, 1).method_1029()
                .method_1021(0.03 + r.nextDouble() * 0.04);
        mc.field_1687.method_8406(DaldelinParticles.DARK_SMOKE, p.field_1352, p.field_1351, p.field_1350, v.field_1352,
                -0.01 - r.nextDouble() * 0.02, v.field_1350);
    }

    /** Camera-relative model matrix: move to pos, turn, undo the snapshot's offset. */
    private static void shadeModel(Shade sh, class_243 cam) {
        // Captured vertices are relative to the snapshot frame's camera. The matrix first
        // subtracts the holder-minus-camera offset of that frame, then turns the clone to face the
        // spiral centre minus its captured yaw, then moves it to pos relative to the current
        // camera.
        double face = angle(sh.pos, sh.center) - sh.yawSnap; // face the spiral centre
        class_243 rel = sh.holderSnap.method_1020(sh.camSnap);
        sh.model.identity()
                .translate((float) (sh.pos.field_1352 - cam.field_1352), (float) (sh.pos.field_1351 - cam.field_1351),
                        (float) (sh.pos.field_1350 - cam.field_1350))
                .rotateY((float) face)
                .translate((float) -rel.field_1352, (float) -rel.field_1351, (float) -rel.field_1350);
    }

    // After-glow vignette

    private static void afterVignette(long nowMs, float dt) {
        // The target is 0.42, scaled down linearly in the last 60 s, and 0 during a climax; it
        // eases in with 2.5 s and out with 1.2 s. For example, 30 s left gives 0.21.
        long left = afterUntil - nowMs;
        float target = left > 0 && climax == null ? 0.42f * Math.min(1, left / 60000f) : 0f;
        vignette += (target - vignette) * (1 - (float) Math.exp(-dt / (target > vignette ? 2.5f : 1.2f)));
        if (vignette < 0.002f && target == 0)
            vignette = 0;
    }

    /** Soft radial screen vignette. */
    private static void drawVignette(net.minecraft.class_332 ctx, int rgb, float alpha) {
        ctx.method_51452();
        int W = ctx.method_51421(), H = ctx.method_51443();
        // A 24 by 14 grid of quads. Alpha per vertex depends on the distance from the screen
        // centre in -1..1 coordinates: 0 inside 0.35 and full by 1.35.
        int NX = 24, NY = 14;
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        Matrix4f m = ctx.method_51448().method_23760().method_23761();
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.class_757::method_34540);
        var bb = net.minecraft.class_289.method_1348().method_60827(
                net.minecraft.class_293.class_5596.field_27382, net.minecraft.class_290.field_1576);
        for (int j = 0; j < NY; j++)
            for (int i = 0; i < NX; i++) {
                int[][] q = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                for (int[] c : q) {
                    float nx = c[0] / (float) NX * 2 - 1, ny = c[1] / (float) NY * 2 - 1;
                    float rr = (float) Math.sqrt(nx * nx + ny * ny);
                    // For example, rr 0.85 gives smooth(0.5) = 0.5, which raised to 1.3 is about
                    // 0.41, times alpha.
                    float a = (float) Math.pow(smooth((rr - 0.35f) / 1.0f), 1.3) * alpha;
                    bb.method_22918(m, c[0] / (float) NX * W, c[1] / (float) NY * H, 0)
                            .method_1336(r, g, b, (int) (Math.min(1, a) * 255));
                }
            }
        // One draw for all 336 quads.
        net.minecraft.class_286.method_43433(bb.method_60800());
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    /** Frost vignette while the frame is live, otherwise the after-effect vignette
     *  tinted by its kind; whichever is stronger is drawn. */
    private static void hud(net.minecraft.class_332 ctx,
                            net.minecraft.class_9779 tickCounter) {
        // The frost vignette reaches at most 0.55 and shows only while the frame is live.
        float fr = frameLive ? 0.55f * Math.min(1, frost) : 0;
        // Slow breathing pulse on the after-effect glow.
        float breath = 0.88f + 0.12f * (float) Math.sin(System.nanoTime() / 1e9 * 0.8);
        float af = vignette * breath;
        float a = Math.max(fr, af);
        if (a <= 0.004f)
            return;
        // Frost wins ties and uses its own tint; otherwise the after-effect kind picks the tint.
        int rgb = fr >= af ? 0x040208
                : switch (afterKind == null ? "" : afterKind) {
                    case STUPOR -> 0x0A1220;
                    case RAGE -> 0x2A0505;
                    case DISBELIEF -> 0x14141A;
                    default -> 0x080408;
                };
        drawVignette(ctx, rgb, a);
    }

    // Apply hooks

    public static void applyCamera(class_4184 cam, net.minecraft.class_1297 focused, boolean thirdPerson) {
        // Only the local player's camera is shaken.
        if (!frameLive || focused == null || focused != class_310.method_1551().field_1724)
            return;
        // The tremor starts at fear = 0.4, and shake adds up to 0.03 rad on top.
        float tm = 0.003f * smooth((fear - 0.4f) / 0.6f) * gaze + 0.03f * shake;
        if (tm < 1e-5f)
            return;
        // For example, fear 0.7 at full gaze without shake gives a 0.0015 rad amplitude. Each axis
        // sums two sines weighted 0.6 and 0.4, so the angle never exceeds tm.
        double tt = System.nanoTime() / 1e9;
        float pitch = (float) (tm * (Math.sin(tt * 37.1) * 0.6 + Math.sin(tt * 23.3 + 1.3) * 0.4));
        float yaw = (float) (tm * (Math.sin(tt * 31.7 + 0.7) * 0.6 + Math.sin(tt * 19.1 + 2.1) * 0.4));
        cam.method_23767().rotateY(-yaw).rotateX(pitch);
    }

    public static void applyInput(class_743 in) {
        // Freeze zeroes both movement axes and field_3904; otherwise both axes are scaled by
        // moveFactor().
        if (!frameLive)
            return;
        if (freeze > 0) {
            in.field_3905 = 0;
            in.field_3907 = 0;
            in.field_3904 = false;
            return;
        }
        float k = moveFactor();
        in.field_3905 *= k;
        in.field_3907 *= k;
    }

    public static float fovLoom() {
        if (!frameLive)
            return 0;
        // Adds up to 15 between fear 0.55 and 1, scaled down by release and gazeSlow, plus the
        // decaying fovKick, which is 8 at the terror impact.
        return 15f * smooth((fear - 0.55f) / 0.45f) * (1 - relS) * gazeSlow + fovKick;
    }

    public static float moveFactor() {
        if (freeze > 0)
            return 0;
        // Slowdown is the larger of the climax slow and a fear curve of up to 0.45, capped at
        // 0.85. For example, fear 1 at full gaze gives a factor of 0.55. Unlike applyInput(), this
        // method does not check frameLive.
        float sl = Math.max(slow,
                0.12f * smooth((fear - 0.05f) / 0.35f) * gazeSlow + 0.33f * smooth((fear - 0.4f) / 0.6f) * gazeSlow);
        return Math.max(0, 1 - Math.min(0.85f, sl));
    }

    public static boolean frozen() {
        return freeze > 0;
    }

    // helpers
    static double angle(class_243 from, class_243 to) {
        // Horizontal angle from +z toward +x, matching the sin and cos placement in spiral() and
        // frostSpark().
        return Math.atan2(to.field_1352 - from.field_1352, to.field_1350 - from.field_1350);
    }

    /**
     * Smoothstep on a clamped input: 0 at or below 0, 1 at or above 1, and 0.5 at 0.5.
     */
    static float smooth(float t) {
        t = net.minecraft.class_3532.method_15363(t, 0f, 1f);
        return t * t * (3 - 2 * t);
    }

    static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Uniform in [a, b).
     */
    static float rnd(float a, float b) {
        return a + ThreadLocalRandom.current().nextFloat() * (b - a);
    }
}
