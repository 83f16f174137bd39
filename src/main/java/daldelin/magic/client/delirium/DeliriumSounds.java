/*
 * Defines the Delirium sound events under one namespace and prefix and plays them through the
 * client's sound manager, either as plain or positional one-shots or as risers that callers hold
 * through an opaque Object handle. A caller starts a riser with riser(), polls done() and ends it
 * with stop(), which either cuts it at once or starts the Riser's tick-by-tick volume ramp.
 * stopAll() silences every listed event, and duck() gives the volume factor for any sound while
 * Delirium ducks audio, exempting ids that carry this namespace and prefix.
 */
package daldelin.magic.client.delirium;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1101;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Sound events of the Delirium effect and helpers to play and stop them.
 */
@Environment(EnvType.CLIENT)
public final class DeliriumSounds {

    private DeliriumSounds() {
    }

    /**
     * duck() compares sound ids against these same two strings, so changing either changes which
     * sounds are exempt from ducking.
     */
    private static final String NS = "votivemagicskills", PREFIX = "delirium.";

    /**
     * Builds the id from NS and PREFIX plus the name, e.g. "heart" gives
     * votivemagicskills:delirium.heart.
     */
    private static class_3414 ev(
            String n
    ) {
        return class_3414.method_47908(
                class_2960.method_60655(NS, PREFIX + n)
        );
    }

    static final class_3414 HEART = ev("heart"), GROWL = ev("growl"), WHISPER = ev("whisper"), RING = ev("ring");

    static final class_3414 BOOM = ev("boom"), RISER = ev("riser"), HOWL = ev("howl"), WHOOSH = ev("whoosh"),
            SCATTER = ev("scatter"), BREATH = ev("breath");

    static final class_3414 TOGGLE_ON = ev("toggle_on"), TOGGLE_OFF = ev("toggle_off");

    /**
     * stopAll() walks only this array, so an event left out here keeps playing after stopAll().
     */
    private static final class_3414[] ALL = {
            HEART, GROWL, WHISPER, RING, BOOM, RISER, HOWL, WHOOSH, SCATTER, BREATH, TOGGLE_ON, TOGGLE_OFF
    };

    /** riser pitch scale: pitch is this divided by the riser's length in seconds */
    private static final float RISE = 1.6f;

    /* ------------------------------------------------------------------ */
    /* play                                                                 */
    /* ------------------------------------------------------------------ */

    static void play(
            class_3414 e,
            float vol,
            float pitch
    ) {
        // The instance gets the event's id rather than the event itself and is placed at 0, 0, 0.
        class_310.method_1551().method_1483().method_4873(new class_1109(
                e.method_14833(), class_3419.field_15248, vol, pitch, class_5819.method_43047(), false, 0,
                class_1113.class_1114.field_5478, 0, 0, 0, true
        ));
    }

    /** Positional one-shot. */
    static void playAt(
            class_3414 e,
            class_243 p,
            float vol,
            float pitch
    ) {
        class_310.method_1551().method_1483().method_4873(new class_1109(
                e, class_3419.field_15248, vol, pitch, class_5819.method_43047(), p.field_1352, p.field_1351,
                p.field_1350
        ));
    }

    /* ------------------------------------------------------------------ */
    /* growl                                                                */
    /* ------------------------------------------------------------------ */

    /**
     * The growl at a point above the holder, plus a quieter, slightly
     * lower copy at the listener handed to the sound manager with a
     * delay of 8.
     */
    static void growlAround(
            class_1657 holder,
            float vol
    ) {
        // The positional growl sits 2.6 blocks above the holder's position.
        playAt(GROWL, holder.method_19538().method_1031(0, 2.6, 0), vol, 1f);
        // The copy plays at 40% of the volume and pitch 0.94, and is passed with a delay of 8.
        class_310.method_1551().method_1483()
                .method_4872(new class_1109(GROWL.method_14833(), class_3419.field_15248, vol * 0.4f,
                        0.94f, class_5819.method_43047(), false, 0, class_1113.class_1114.field_5478, 0, 0, 0, true
        ), 8);
    }

    /* ------------------------------------------------------------------ */
    /* risers                                                               */
    /* ------------------------------------------------------------------ */

    static Object riser(float seconds) {
        // The pitch is RISE divided by the length, clamped to 0.5..2.0; e.g. 1.6 s gives 1.0, 0.4
        // s gives 4.0, clamped to 2.0, and 4 s gives 0.4, raised to 0.5. Lengths under 0.05 s
        // count as 0.05, so zero or negative input cannot divide by zero.
        Riser r = new Riser(class_3532.method_15363(RISE / Math.max(0.05f, seconds), 0.5f, 2.0f));
        class_310.method_1551().method_1483().method_4873(r);
        return r;
    }

    static boolean done(
            Object handle
    ) {
        // Any handle that is not a Riser, null included, counts as already done.
        if (!(handle instanceof Riser r))
            return true;
        // For the first 500 ms after creation only the Riser's own flag can report it done; after
        // that a sound the manager no longer reports also counts.
        return r.method_4793() || (System.currentTimeMillis() - r.born > 500L && !class_310.method_1551()
                .method_1483().method_4877(r));
    }

    static void stop(
            Object handle,
            boolean cut
    ) {
        if (!(handle instanceof Riser r))
            return;
        // cut removes the sound through the manager at once; otherwise the Riser fades over its
        // next 10 ticks.
        if (cut) {
            class_310.method_1551().method_1483().method_4870(r);
        } else {
            r.fadeOut();
        }
    }

    static void stopAll() {
        class_310 mc = class_310.method_1551();
        for (class_3414 e : ALL) {
            mc.method_1483().method_4875(e.method_14833(), class_3419.field_15248);
        }
    }

    /**
     * Re-apply the ambient volume from the options to the sound manager.
     */
    static void refreshVolumes() {
        class_310 mc = class_310.method_1551();
        mc.method_1483().method_4865(class_3419.field_15256, mc.field_1690.method_1630(class_3419.field_15256));
    }

    /**
     * Volume factor for a sound instance while Delirium ducks other audio.
     *
     * Delirium's own sounds do not duck.
     */
    public static float duck(
            class_1113 s
    ) {
        float d = DeliriumClient.duck();
        // A factor of 1 or more means no ducking, and a null instance is also left at full volume.
        if (d >= 1f || s == null)
            return 1f;
        class_2960 id = s.method_4775();
        if (NS.equals(id.method_12836()) && id.method_12832().startsWith(PREFIX))
            return 1f;
        return d;
    }

    /** Riser sound at a given pitch; fadeOut() ramps it to silence and stops it. */
    @Environment(EnvType.CLIENT)
    private static final class Riser extends class_1101 {
        /**
         * -1 means not fading; from 0 it counts ticks of the fade.
         */
        private int fade = -1;
        /**
         * Read by done() for its 500 ms grace period.
         */
        final long born = System.currentTimeMillis();

        Riser(float pitch) {
            super(RISER, class_3419.field_15248, class_5819.method_43047());
            this.field_5441 = pitch;
            // 0.9 is also the base the fade scales down from.
            this.field_5442 = 0.9f;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
        }

        void fadeOut() {
            // Only the first call starts the fade, so repeated stop calls do not restart the ramp.
            if (this.fade < 0)
                this.fade = 0;
        }

        @Override
        public void method_16896() {
            if (this.fade < 0)
                return;
            this.fade++;
            // Volume falls linearly, e.g. after 5 ticks 0.9 × 0.5 = 0.45, and reaches 0 at tick
            // 10.
            this.field_5442 = 0.9f * Math.max(0f, 1f - this.fade / 10f); // ~0.5s
            if (this.fade >= 10) {
                this.method_24876();
            }
        }
    }

}
