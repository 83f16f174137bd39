/*
 * Keeps per-effect client state for fire effects and draws each effect every frame. The owner of
 * an effect fills it from a server frame with read, refreshes it with readUpdate, calls tick once
 * per game tick, and calls onEnd when the effect is over. Rendering then uses pos(td), which
 * blends the previous and current tick positions. After onEnd, endAge counts ticks of a fade-out,
 * and done() reports when the effect can be dropped. Sphere, WallSeg and Mine each add their own
 * payload fields and drawing.
 */
package daldelin.magic.client.fire.fx;

import java.io.DataInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import daldelin.magic.client.fire.net.FireNet;

/**
 * One client-side fire effect. The base owns timing, position interpolation
 * ({@code prev}/{@code pos}) and the death fade; subclasses read/update their own
 * payload and draw themselves per frame.
 */
@Environment(EnvType.CLIENT)
public abstract class ClientFireFx {
    public int id;
    public int ownerEid;
    /** Current and previous-tick position. */
    public net.minecraft.class_243 pos = net.minecraft.class_243.field_1353, prev = net.minecraft.class_243.field_1353;
    public boolean ended;
    public int age, endAge;
    public byte endReason;

    public void read(DataInputStream in) throws java.io.IOException {}
    public void readUpdate(DataInputStream in) throws java.io.IOException {}

    /** One tick of client-side animation state. */
    public void tick() {
        // Saves the position before anything moves it this tick, so pos(td) blends from last
        // tick's position toward the new one.
        prev = pos;
        age++;
        // endAge only advances after onEnd, so done() can only become true once the effect has
        // ended.
        if (ended) endAge++;
    }

    /**
     * With the default 6, done() is first true on the 7th tick after onEnd, because endAge starts
     * at 0 and must exceed endTicks().
     */
    public boolean done() { return ended && endAge > endTicks(); }
    /** Ticks the death-fade lasts. */
    public int endTicks() { return 6; }

    /**
     * Only pos is moved to the end point; prev keeps the last position, so the final tick still
     * blends smoothly into the end position.
     */
    public void onEnd(byte reason, net.minecraft.class_243 at) {
        endReason = reason;
        ended = true;
        endAge = 0;
        pos = at;
    }

    public net.minecraft.class_243 pos(float td) {
        return prev.method_35590(pos, td);
    }

    /** Draw this FX for the current frame. */
    public abstract void render(daldelin.magic.client.fire.render.FireRenderer.Ctx ctx);

    /**
     * Gives wall-clock seconds in the range 0 to 100, wrapping every 100 s. This keeps the float
     * small enough for per-frame phase maths; animations driven by it jump once at each wrap.
     */
    protected static float now() {
        return (System.nanoTime() % 100_000_000_000L) / 1_000_000_000f;
    }

    // ------------------------------------------------------------------
    // Sphere
    // ------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    public static final class Sphere extends ClientFireFx {
        /**
         * The stage, state, slot and mega fields are refreshed by both read and readUpdate. Power
         * is set only by read, and drain only by readUpdate.
         */
        public int stage;
        public boolean mega;
        public byte state;
        public int slot;
        public int power = 1;
        public float drain;
        /** Per-sphere phase so an orbiting cluster never pulses in unison. */
        private final float phase = (float) (Math.random() * Math.PI * 2);
        /**
         * Last position drawn by render, returned by visualPos; until the first render it is the
         * initial field_1353 value.
         */
        private net.minecraft.class_243 orbitPos = net.minecraft.class_243.field_1353;

        @Override
        public void read(DataInputStream in) throws java.io.IOException {
            stage = in.readByte(); mega = in.readByte() != 0;
            state = in.readByte(); slot = in.readByte(); power = in.readByte();
        }

        @Override
        public void readUpdate(DataInputStream in) throws java.io.IOException {
            stage = in.readByte(); mega = in.readByte() != 0;
            state = in.readByte(); slot = in.readByte(); drain = in.readFloat();
        }

        /**
         * Core size. Regular spheres ramp with stage (0.28 per stage 0, +0.32 per
         * stage), mega ones with power; draining shrinks either down to 15%.
         */
        public float size() {
            // For example, a stage 2 regular sphere has base 0.28 + 0.64 = 0.92; with drain 0.5 it
            // is 0.46, and drain 0.9 hits the 0.15 floor giving 0.138. A mega sphere with power 10
            // gets 1.5 + 0.3 = 1.8, capped at 2.1 from power 20 up.
            float base = mega ? 1.5F + Math.min(0.6F, power * 0.03F)
                    : 0.28F + stage * 0.32F;
            return drain > 0 ? base * Math.max(0.15F, 1F - drain) : base;
        }

        /** Cluster position around the owner; the flight pos if the owner is unknown. */
        private net.minecraft.class_243 orbit(float td) {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            // Falls back to the flight position whenever field_1687 is null or has no entity for
            // ownerEid.
            net.minecraft.class_1297 owner = mc.field_1687 != null ? mc.field_1687.method_8469(ownerEid) : null;
            if (owner == null) return pos(td);
            net.minecraft.class_243 c = owner.method_30950(td);
            // Depth lanes (near/mid/far) × two height rings.
            int lane = slot % 3;
            // For example, slot 4 gives lane 1 and tier 1: speed 1.17, an angle offset of 4/6 of a
            // turn, and a radius of 1.05 + 0.30 + 0.16 = 1.51.
            int tier = (slot / 3) % 2;
            float spd = 1F + lane * 0.17F;
            float a = phase + now() * spd + (slot / 6F) * (float) Math.PI * 2;
            // Mega spheres skip the ring entirely and hover 2.6 out along the unit direction built
            // from the owner's method_36454 value, lifted 3.1.
            if (mega) {
                net.minecraft.class_243 f = net.minecraft.class_243.method_1030(0, owner.method_36454()).method_1029();
                return c.method_1019(f.method_1021(2.6)).method_1031(0, 3.1, 0);
            }
            // Staggered radii + heights: clearly separate spheres, never one blob.
            double r = 1.05 + lane * 0.30 + tier * 0.16;
            double tilt = Math.sin(a + slot * 1.7) * (0.16 + lane * 0.07);
            return new net.minecraft.class_243(
                    c.field_1352 + Math.cos(a) * r,
                    c.field_1351 + 1.32 + tier * 0.42 + tilt + Math.sin(now() * 1.7F + phase) * 0.1,
                    c.field_1350 + Math.sin(a) * r);
        }

        @Override
        public void render(daldelin.magic.client.fire.render.FireRenderer.Ctx c) {
            // Spheres in SP_ORBIT or SP_MEGA follow the owner. All other states use the
            // interpolated server position.
            boolean onOwner = state == FireNet.SP_ORBIT || state == FireNet.SP_MEGA; // ORBIT / MEGA around owner
            net.minecraft.class_243 p = onOwner ? orbit(c.td) : pos(c.td);
            orbitPos = p;
            float sz = size();
            float pulse = 1F + 0.05F * net.minecraft.class_3532.method_15374(now() * 5.5F + phase);
            // Mega spheres share ORB_M with stage 1; stage 0 uses ORB_N, and every stage from 2 up
            // uses ORB_O.
            net.minecraft.class_2960 tex = mega ? daldelin.magic.client.fire.render.FireRenderer.Tex.ORB_M
                    : stage == 0 ? daldelin.magic.client.fire.render.FireRenderer.Tex.ORB_N
                    : stage == 1 ? daldelin.magic.client.fire.render.FireRenderer.Tex.ORB_M
                    : daldelin.magic.client.fire.render.FireRenderer.Tex.ORB_O;
            // Masking with 3 keeps the frame in 0..3, matching the 4 frames passed below. Stage 2
            // animates at 6 + 6 = 12 frames per second.
            int frame = (int) (now() * (6 + stage * 3) + phase) & 3;
            net.minecraft.class_4588 vc = c.cut(tex);
            daldelin.magic.client.fire.render.FireMeshes.billboardFrame(vc, c, p, sz * pulse, frame, 4);

            // Embers, more frequent at higher stages.
            if (c.rnd.method_43057() < 0.25F + stage * 0.18F) {
                daldelin.magic.client.fire.particle.FireParticles.ember(
                        p.field_1352, p.field_1351, p.field_1350, 0, 0.35, 0);
            }
            if (stage >= 2 && !mega && c.rnd.method_43057() < 0.30F) {
                daldelin.magic.client.fire.particle.FireParticles.flame(
                        p.field_1352, p.field_1351 + sz * 0.4, p.field_1350);
            }
            if (state == FireNet.SP_FLY && c.rnd.method_43057() < 0.8F) {
                daldelin.magic.client.fire.particle.FireParticles.flameTrail(p, stage);
            }
            if (mega && c.rnd.method_43057() < 0.5F) {
                double a = now() * 6F + phase;
                daldelin.magic.client.fire.particle.FireParticles.flame(
                        p.field_1352 + Math.cos(a) * sz * 0.7, p.field_1351 + Math.sin(a * 1.4) * 0.3,
                        p.field_1350 + Math.sin(a) * sz * 0.7);
            }
        }

        public net.minecraft.class_243 visualPos() {
            return orbitPos;
        }
    }

    // ------------------------------------------------------------------
    // Wall
    // ------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    public static final class WallSeg extends ClientFireFx {
        public float dirYaw;
        public int index, total;
        public float life; // lifetime in seconds
        public int power;
        private final float seed = (float) (Math.random() * 9.0);
        /** Time of a detonation end, or -1. */
        public float boomAt = -1f;

        @Override
        public void read(DataInputStream in) throws java.io.IOException {
            // Index and total are masked to unsigned 0..255; power is read as a signed byte.
            dirYaw = in.readFloat(); index = in.readByte() & 255;
            total = in.readByte() & 255; life = in.readFloat(); power = in.readByte();
        }

        /**
         * An update can change yaw, segment count and lifetime, but never index or power.
         */
        @Override
        public void readUpdate(DataInputStream in) throws java.io.IOException {
            dirYaw = in.readFloat(); total = in.readByte() & 255; life = in.readFloat();
        }

        /**
         * Stays alive 10 ticks after ending, though render's 8-tick fade leaves the last ticks
         * drawing nothing.
         */
        @Override
        public int endTicks() { return 10; }

        @Override
        public void onEnd(byte reason, net.minecraft.class_243 at) {
            super.onEnd(reason, at);
            if (reason == FireNet.END_DETONATE) boomAt = now();
        }

        @Override
        public void render(daldelin.magic.client.fire.render.FireRenderer.Ctx c) {
            // Converts ticks to seconds at 20 per second to compare with life.
            float t = age / 20F;
            // Starts at 0.35 and reaches full size once t reaches 0.65 / 3, about 0.22 s, i.e.
            // within 5 ticks.
            float grow = Math.min(1F, 0.35F + t * 3.0F); // sweeps in outward
            // While alive, the wall fades over the last 1.2 s of its life; with life 5 and t 4.4
            // the fade is 0.5. After ending, it fades over 8 ticks including the frame fraction.
            float fade = ended
                    ? Math.max(0F, 1F - (endAge + c.td) / 8F)
                    : Math.min(1F, (life - t) / 1.2F);
            if (fade <= 0) return;
            // Maps the segment to 0..1 along the wall: index 2 of 5 gives 0.5. A single segment
            // also gets 0.5, which avoids dividing by zero.
            float pos01 = total > 1 ? index / (float) (total - 1) : 0.5F;
            daldelin.magic.client.fire.render.FireRenderer.wall(c, pos(c.td), dirYaw,
                    2.15F, grow * fade, pos01, seed,
                    ended && endReason == FireNet.END_DETONATE ? 1 : 0);
            if (c.rnd.method_43057() < 0.08F) {
                daldelin.magic.client.fire.particle.FireParticles.flame(pos.field_1352,
                        pos.field_1351 + 1.1 + c.rnd.method_43057(), pos.field_1350);
            }
            if (c.rnd.method_43057() < 0.04F) {
                daldelin.magic.client.fire.particle.FireParticles.smoke(pos.field_1352,
                        pos.field_1351 + 1.8, pos.field_1350);
            }
        }
    }

    // ------------------------------------------------------------------
    // Mine
    // ------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    public static final class Mine extends ClientFireFx {
        public int stage;
        private final float seed = (float) (Math.random() * 9.0);

        @Override
        public void read(DataInputStream in) throws java.io.IOException {
            stage = in.readByte();
        }

        @Override
        public void readUpdate(DataInputStream in) throws java.io.IOException {
            stage = in.readByte();
        }

        @Override
        public void render(daldelin.magic.client.fire.render.FireRenderer.Ctx c) {
            // The 6-tick fade matches the inherited endTicks of 6.
            float fade = ended ? Math.max(0F, 1F - (endAge + c.td) / 6F) : 1F;
            if (fade <= 0) return;
            int frame = (int) (now() * 8F + seed) & 3;
            net.minecraft.class_4588 vc = c.cut(daldelin.magic.client.fire.render.FireRenderer.Tex.RUNE);
            // Lifts the decal 0.02 above the position; stage 2 draws it at 0.8 + 0.9 = 1.7 before
            // fading.
            daldelin.magic.client.fire.render.FireMeshes.groundDecalFrame(vc, c,
                    pos(c.td).method_1031(0, 0.02, 0), (0.8F + stage * 0.45F) * fade, frame, 4);
            // The ember chance rises by 0.06 per stage, e.g. 0.24 at stage 2, and embers scatter
            // up to 0.25 either side horizontally.
            if (c.rnd.method_43057() < 0.12F + stage * 0.06F) {
                daldelin.magic.client.fire.particle.FireParticles.ember(
                        pos.field_1352 + (c.rnd.method_43057() - 0.5) * 0.5, pos.field_1351 + 0.06,
                        pos.field_1350 + (c.rnd.method_43057() - 0.5) * 0.5, 0, 0.4, 0);
            }
        }
    }
}
