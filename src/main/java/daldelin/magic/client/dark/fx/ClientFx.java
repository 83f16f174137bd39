/*
 * Turns server payloads for dark-magic skill effects into client objects that spawn particles each
 * tick and draw geometry each frame. The static create factory picks a subclass from the type
 * byte. readSpawn then reads the spawn payload once, and readUpdate and setPos are applied as
 * updates arrive. tick runs once per game tick: it advances age and endAge and copies cur into
 * prev, so that pos(td) can interpolate between the last two positions while rendering. onEnd
 * marks the effect as ended and may play impact bursts. done() reports true once endTicks() ticks
 * have passed after the end. The shared static helpers resolve entities, give a wrapping animation
 * clock and a hash, and draw the orb billboard.
 */
package daldelin.magic.client.dark.fx;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import daldelin.magic.client.dark.DarkClient;
import daldelin.magic.client.dark.anim.DarkEmotes;
import daldelin.magic.client.dark.particle.DarkParticles;
import daldelin.magic.client.dark.render.FxRenderer;
import daldelin.magic.client.dark.render.GroundGrid;
import daldelin.magic.client.dark.render.Meshes;

/**
 * Client-side state of one skill effect: reads its spawn and update payloads, spawns particles on
 * tick and draws its geometry on render. {@link #prev}/{@link #cur} give interpolation by
 * {@code tickDelta}.
 */
@Environment(EnvType.CLIENT)
public abstract class ClientFx {

	// fx type codes
	public static final byte BOLT      = 0;
	public static final byte SLASH     = 1;
	public static final byte RING      = 2;
	public static final byte SHADOW    = 3;
	public static final byte HOUND     = 4;
	public static final byte MAW       = 5;
	public static final byte COCOON    = 6;
	public static final byte MERGE     = 7;
	public static final byte COURIER   = 8;
	public static final byte STROKE    = 9;
	public static final byte PACK      = 10;

	// end codes
	public static final byte END_FADE    = 0;
	public static final byte END_IMPACT  = 1;
	public static final byte END_SNAP    = 2;
	public static final byte END_SWAP    = 3;
	public static final byte END_HEAL    = 4;
	public static final byte END_HIT     = 5;

	/**
	 * id is only stored here; ownerEid is resolved through entity() and passed to every DarkEmotes
	 * call, so it must identify the caster.
	 */
	public final int id;
	public final int ownerEid;
	/**
	 * cur holds the newest position and prev the one from the previous tick. Because tick() ends
	 * with prev = cur, a setPos call between ticks makes pos(td) sweep from the old value to the
	 * new one.
	 */
	public class_243 prev;
	public class_243 cur;
	/**
	 * age counts every tick from creation. endAge only counts the ticks after onEnd, and done()
	 * compares it with endTicks().
	 */
	public int age = 0;
	public boolean ended = false;
	public int endAge = 0;
	public byte endReason = END_FADE;
	/**
	 * A random value in [0, 10) per instance; it offsets animation phases so that effects of the
	 * same type do not pulse in step.
	 */
	protected final float seed = (float) (Math.random() * 10.0);

	protected ClientFx(int id, int ownerEid, class_243 pos) {
		this.id = id;
		this.ownerEid = ownerEid;
		this.prev = pos;
		this.cur = pos;
	}

	public abstract byte type();

	/** Trailing payload present only at spawn. */
	public void readSpawn(DataInputStream in) throws IOException { }

	/** Trailing payload present only on update. */
	public void readUpdate(DataInputStream in) throws IOException { }

	/**
	 * Only cur changes here, so prev keeps the previous tick's value until the next tick() copies
	 * it over.
	 */
	public void setPos(class_243 p) { this.cur = p; }

	/**
	 * Blends each axis separately between prev and cur by td. At td = 0 the result is prev and at
	 * td = 1 it is cur.
	 */
	public class_243 pos(float td) {
		return new class_243(
				class_3532.method_16436(td, prev.field_1352, cur.field_1352),
				class_3532.method_16436(td, prev.field_1351, cur.field_1351),
				class_3532.method_16436(td, prev.field_1350, cur.field_1350));
	}

	/** Particles only — no vertices. */
	public void tick() {
		// The order matters: endAge only starts rising after ended is set, and prev is overwritten
		// last. Subclasses that call super.tick() and then move cur themselves, as Slash does,
		// therefore leave prev at the old spot for interpolation.
		age++;
		if (ended) endAge++;
		prev = cur;
	}

	/** Ticks between end and removal. */
	public int endTicks() { return 0; }

	/**
	 * With the base endTicks() of 0, an effect counts as done as soon as it ends. A subclass
	 * returning 18 stays alive, and keeps rendering, for 18 more ticks.
	 */
	public boolean done() {
		return ended && endAge >= endTicks();
	}

	/**
	 * Subclasses call this first, so that ended and endReason are already set when their own end
	 * visuals run.
	 */
	public void onEnd(byte reason, class_243 at) {
		this.ended = true;
		this.endReason = reason;
	}

	/** All world geometry. */
	public void render(FxRenderer.Ctx c) { }

	// ---------------- shared ----------------

	static class_1297 entity(int eid) {
		// Yields null while field_1687 of the client instance is null, and otherwise whatever
		// method_8469 returns for the id. Every caller therefore handles a null entity.
		return class_310.method_1551().field_1687 != null
				? class_310.method_1551().field_1687.method_8469(eid) : null;
	}

	/** Wrapped seconds, cheap for animation phase. */
	static float now() {
		// The nanoTime is reduced modulo 10^11 ns, so the value climbs from 0 to just under 100
		// seconds and then jumps back to 0. Phases driven by it skip once at each wrap.
		return (System.nanoTime() % 100_000_000_000L) / 1_000_000_000f;
	}

	/** A cheap 2-D hash for deterministic per-spot variation. */
	static double hash(double x, double y, double s) {
		// Takes the fractional part of a large sine product, so the result always lies in [0, 1).
		// The same (x, y, s) always gives the same value.
		double h = Math.sin(x * 127.1 + y * 311.7 + s * 74.7) * 43758.5453;
		return h - Math.floor(h);
	}

	/** A soft sphere of light, used for projectile heads and the stroke tip. */
	static void orb(FxRenderer.Ctx c, class_243 p, double r, float seed, boolean ghost, float dim) {
		class_4588 vc = c.cut(ghost ? FxRenderer.Tex.ORB_GHOST : FxRenderer.Tex.ORB);
		// the animation frame is offset by the seed so orbs don't flicker in sync
		int frame = (int) (now() * 7f + seed * 3f) & 3;
		// The billboard side is 2.9 times the radius, e.g. r = 0.3 gives a 0.87 square. The & 3 in
		// the frame above keeps the frame within the 4-frame strip.
		double s = r * 2.9;
		Meshes.billboard(vc, c.e, p, c.camRight, c.camUp, s, s, frame, 4, dim, dim, dim, 1f);
	}

	// ================================= BOLT =================================

	@Environment(EnvType.CLIENT)
	public static final class Bolt extends ClientFx {
		/**
		 * vel comes from the spawn payload and is replaced by each update. r is the head radius,
		 * and it also scales the shard spread, the afterimages, the halo and the impact wave.
		 */
		public class_243 vel = class_243.field_1353;
		public float r = 0.3f;
		/**
		 * Recent cur values, newest first, capped at five entries; render blends neighbouring
		 * entries for the afterimages.
		 */
		private final List<class_243> trail = new ArrayList<>();

		public Bolt(int id, int owner, class_243 p) { super(id, owner, p); }

		@Override public byte type() { return BOLT; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			vel = new class_243(in.readFloat(), in.readFloat(), in.readFloat());
			r = in.readFloat();
			class_1297 own = entity(ownerEid);
			// The throw emote only plays when vel.method_1027() exceeds 16 and the owner stands
			// within 3.5 (method_1022) of the spawn point. A bolt that appears far from its owner
			// does not animate the owner.
			if (own != null && vel.method_1027() > 16
					&& own.method_19538().method_1022(cur) < 3.5) {
				DarkEmotes.throwFrom(ownerEid, "dark_bolt_throw");
			}
		}

		@Override public void readUpdate(DataInputStream in) throws IOException {
			vel = new class_243(in.readFloat(), in.readFloat(), in.readFloat());
		}

		@Override public void tick() {
			// Records the position from before super.tick(), then drops the oldest entry once
			// there are more than five.
			trail.add(0, cur);
			if (trail.size() > 5) trail.remove(trail.size() - 1);
			super.tick();
			// An ended bolt emits no more shards, but the trail list above is still updated.
			if (ended) return;
			for (int i = 0; i < 2; i++) {
				// Two shards per tick, placed within ±r/2 of the head on each axis and given
				// random velocities of up to ±0.25 per axis.
				DarkParticles.shard(cur.field_1352 + (Math.random() - 0.5) * r,
						cur.field_1351 + (Math.random() - 0.5) * r,
						cur.field_1350 + (Math.random() - 0.5) * r,
						(Math.random() - 0.5) * 0.5, (Math.random() - 0.5) * 0.5, (Math.random() - 0.5) * 0.5);
			}
		}

		@Override public void render(FxRenderer.Ctx c) {
			if (ended) return;
			class_243 p = pos(c.td).method_1020(c.cam);
			// The afterimages use a lower threshold (4.0) than the throw emote (16), with the same
			// method_1027 measure.
			boolean fast = vel.method_1027() > 4.0;

			// Afterimages: ghost orbs along the recent trail while moving fast
			if (fast) {
				// At most three ghosts are drawn, and each needs a following trail entry. Their
				// radii shrink to 0.85, 0.70 and 0.55 of r, so with two entries only one ghost
				// appears.
				for (int i = 0; i < 3 && i + 1 < trail.size(); i++) {
					class_243 t = trail.get(i).method_35590(trail.get(i + 1), 1f - c.td).method_1020(c.cam);
					orb(c, t, r * (1.0 - 0.15 * (i + 1)), seed, true, 1f);
				}
			}

			// A diffuse halo around the visible body
			double halo = r * 5.2 * (1.0 + 0.08 * Math.sin(now() * 6f + seed));
			// Halo size is r × 5.2 pulsing by ±8%; for r = 0.3 it swings between about 1.44 and
			// 1.68.
			Meshes.billboard(c.cut(FxRenderer.Tex.HALO), c.e, p,
					c.camRight, c.camUp, halo, halo, 0, 1, 1f, 1f, 1f, 1f);

			orb(c, p, r, seed, false, 1f);
		}

		@Override public void onEnd(byte reason, class_243 at) {
			super.onEnd(reason, at);
			// Only END_IMPACT gets the burst, the shards, a wave at least 1.4 wide (r × 4.5 for
			// larger bolts) and a screen shake. Any other reason just stops rendering.
			if (reason == END_IMPACT) {
				DarkParticles.sphereBurst(at, 26, 5.0);
				DarkParticles.shards(at, 10, 3.5, true);
				Transients.wave(at, Math.max(1.4f, r * 4.5f), 6);
				DarkClient.get().shake(0.3f, at);
			}
		}
	}

	// ============================== STROKE (manual) ==============================

	/** Streams {@code (u,v)} samples on a plane; the owner's tip follows their view ray. */
	@Environment(EnvType.CLIENT)
	public static final class Stroke extends ClientFx {
		/**
		 * right, up and dir0 are the plane basis from the spawn payload. dir0 is also used as the
		 * plane normal in the view-ray intersection and as the ribbon orientation.
		 */
		public class_243 right = new class_243(1, 0, 0);
		public class_243 up = new class_243(0, 1, 0);
		public class_243 dir0 = new class_243(0, 0, 1);
		/**
		 * Each entry is a (u, v) pair on the plane, turned into a world point by world(). The
		 * first point is never removed by the cap in readUpdate.
		 */
		public final List<float[]> pts = new ArrayList<>();
		/**
		 * Mode 1 is the charging state: no line is drawn and no tick sparks appear, and the tip
		 * orb is sized by the charge. Any other value draws the line.
		 */
		public int mode = 1;
		public boolean closed;

		public Stroke(int id, int owner, class_243 p) { super(id, owner, p); }

		@Override public byte type() { return STROKE; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			right = new class_243(in.readFloat(), in.readFloat(), in.readFloat());
			up = new class_243(in.readFloat(), in.readFloat(), in.readFloat());
			dir0 = new class_243(in.readFloat(), in.readFloat(), in.readFloat());
			// The charge hold starts at spawn; readUpdate switches to the draw hold once the mode
			// leaves 1.
			DarkEmotes.hold(ownerEid,
					DarkEmotes.Skill.DYMKA, "dark_charge_hold");
		}

		@Override public void readUpdate(DataInputStream in) throws IOException {
			int m0 = mode;
			// Update layout: mode byte, closed byte, signed short count, then that many float
			// pairs. A count of zero or below appends nothing.
			mode = in.readByte();
			closed = in.readByte() != 0;
			// The emote changes only on an actual mode transition to a value other than 1, so
			// repeated updates in the same mode do not restart it.
			if (mode != m0 && mode != 1) {
				DarkEmotes.hold(ownerEid,
						DarkEmotes.Skill.DYMKA, "dark_draw_hold");
			}
			int n = in.readShort();
			for (int i = 0; i < n; i++) pts.add(new float[]{in.readFloat(), in.readFloat()});
			// cap the point count, keeping the first point
			if (pts.size() > 300) pts.subList(1, pts.size() - 300 + 1).clear();
		}

		/**
		 * Computes cur + right·u + up·v. A sample (1, 2) lies one unit along right and two along
		 * up from the current origin.
		 */
		class_243 world(float[] q) {
			return cur.method_1019(right.method_1021(q[0])).method_1019(up.method_1021(q[1]));
		}

		@Override public void tick() {
			super.tick();
			// Sparks need a drawing mode and at least one point; ended or charging strokes emit
			// nothing.
			if (ended || mode == 1 || pts.isEmpty()) return;
			// sparks at the newest point
			float[] q = pts.get(pts.size() - 1);
			class_243 w = world(q);
			if (Math.random() < 0.6) DarkParticles.shard(w.field_1352, w.field_1351, w.field_1350, Math.random() - 0.5, Math.random() - 0.5, Math.random() - 0.5);
		}

		/**
		 * The stroke stays alive for a single tick after its end, but render draws nothing once it
		 * has ended.
		 */
		@Override public int endTicks() { return 1; }

		@Override public void render(FxRenderer.Ctx c) {
			if (ended) return;
			class_310 mc = class_310.method_1551();
			// Only the local player who owns the stroke gets the view-ray tip and the charge-based
			// orb size.
			boolean own = mc.field_1724 != null && mc.field_1724.method_5628() == ownerEid;

			List<class_243> w = new ArrayList<>(pts.size() + 1);
			for (float[] q : pts) w.add(world(q));

			// for the owner, the tip is where the view ray hits the stroke plane
			class_243 tip = w.isEmpty() ? cur : w.get(w.size() - 1);
			// Without an owner match, or when the intersection tests below fail, the tip stays at
			// the newest point, or at cur if there are no points.
			if (own) {
				class_243 eye = mc.field_1724.method_5836(c.td);
				class_243 look = mc.field_1724.method_5828(c.td);
				// Ray–plane test against the plane through cur with normal dir0. A denominator of
				// 0.15 or less means the view is nearly parallel to the plane or faces away from
				// dir0, and the test is skipped.
				double denom = look.method_1026(dir0);
				if (denom > 0.15) {
					// t is the distance along the look vector to the plane. Hits closer than 0.2
					// or farther than 12 are ignored, as are hits more than 3.5 from cur along
					// right or up.
					double t = cur.method_1020(eye).method_1026(dir0) / denom;
					if (t > 0.2 && t < 12) {
						class_243 rel = eye.method_1019(look.method_1021(t)).method_1020(cur);
						double qx = rel.method_1026(right), qy = rel.method_1026(up);
						if (Math.abs(qx) <= 3.5 && Math.abs(qy) <= 3.5) {
							tip = world(new float[]{(float) qx, (float) qy});
							// The live tip is appended only while drawing, so the ribbon runs up
							// to where the owner is looking. While charging, the tip only places
							// the orb.
							if (mode != 1) w.add(tip);
						}
					}
				}
			}

			// the drawn line, Chaikin-smoothed
			if (mode != 1 && w.size() >= 2) {
				// The points are shifted to camera-relative before two Chaikin rounds, and closed
				// also closes the smoothed loop.
				List<class_243> rel = new ArrayList<>(w.size());
				for (class_243 v : w) rel.add(v.method_1020(c.cam));
				Meshes.ribbon(c.cut(FxRenderer.Tex.RIBBON), c.e, Meshes.chaikin(rel, closed, 2),
						dir0, 0.17, 1.0F, -now() * 1.5f, closed, 1, 1, 1, 1);
			}

			// rune circle under the caster, growing with the number of points
			class_1297 caster = entity(ownerEid);
			if (caster != null) {
				class_243 fp = caster.method_30950(c.td).method_1020(c.cam);
				// The radius grows by 0.006 per point and stops at 1.6 once there are about 92
				// points; 50 points give 1.35.
				double cr = 1.05 + Math.min(0.55, pts.size() * 0.006);
				Meshes.decal(c.cut(FxRenderer.Tex.RUNES), c.e, fp.method_1031(0, 0.016, 0), cr, cr, 0,
						(int) (now() * 12f) % 8, 8, 1, 1, 1, 1);
			}

			// the orb at the tip, sized by the held charge while charging
			DarkClient m = DarkClient.get();
			float rr = 0.15f;
			if (mode == 1) {
				// Other players see a fixed charge of 0.5, which gives a 0.34 orb. The owner at
				// chargeK 1 with a nonzero hand gets (0.20 + 0.28) × 1.5 = 0.72.
				float ck = own ? m.chargeK : 0.5f;
				rr = (0.20f + 0.28f * ck) * (own && m.hand != 0 ? 1.5f : 1.0f);
			}
			orb(c, tip.method_1020(c.cam), rr, seed, false, 1f);
		}
	}

	// ============================= SLASH =============================

	@Environment(EnvType.CLIENT)
	public static final class Slash extends ClientFx {
		/**
		 * right and up map the (u, v) shape into world offsets. dir is normalised on read and is
		 * the flight direction used for motion, particles and the ghost offset.
		 */
		public class_243 right = new class_243(1, 0, 0);
		public class_243 up = new class_243(0, 1, 0);
		public class_243 dir = new class_243(0, 0, 1);
		public float speed = 26.0f;
		public final List<float[]> pts = new ArrayList<>();
		/**
		 * The smoothed world-space offsets of the shape, built once at spawn. It stays null until
		 * readSpawn runs, and render bails out while it is null.
		 */
		private List<class_243> local;

		public Slash(int id, int owner, class_243 p) { super(id, owner, p); }

		@Override public byte type() { return SLASH; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			right = new class_243(in.readFloat(), in.readFloat(), in.readFloat());
			up = new class_243(in.readFloat(), in.readFloat(), in.readFloat());
			dir = new class_243(in.readFloat(), in.readFloat(), in.readFloat()).method_1029();
			speed = in.readFloat();
			DarkEmotes.release(ownerEid,
					DarkEmotes.Skill.DYMKA, "dark_slash_release");
			// Layout after speed: a signed short count, then that many float pairs. The emote
			// release above fires before the shape is read.
			int n = in.readShort();
			for (int i = 0; i < n; i++) pts.add(new float[]{in.readFloat(), in.readFloat()});
			List<class_243> l = new ArrayList<>();
			for (float[] q : pts) l.add(right.method_1021(q[0]).method_1019(up.method_1021(q[1])));
			// one smoothing round
			local = Meshes.chaikin(l, false, 1);
			// shards along every third point of the shape
			for (int i = 0; i < pts.size(); i += 3) {
				// Spawn shards sit at every third raw point, e.g. indices 0, 3 and 6 for a
				// nine-point shape.
				class_243 w = cur.method_1019(l.get(Math.min(i, l.size() - 1)));
				DarkParticles.shard(w.field_1352, w.field_1351, w.field_1350, dir.field_1352 * 3.0, 0.3, dir.field_1350 * 3.0);
			}
		}

		@Override public void tick() {
			super.tick();
			// The slash is not driven by setPos: it moves cur by speed × 0.05 per tick after prev
			// was saved, so the default 26 moves 1.3 per tick and render interpolates that step.
			if (ended) return;
			// the client advances the position itself at the given speed
			cur = cur.method_1019(dir.method_1021(speed * 0.05));
			// Two shards per tick from random raw shape points, thrown backward against dir at 3
			// per unit of direction.
			if (!pts.isEmpty()) {
				for (int i = 0; i < 2; i++) {
					float[] q = pts.get((int) (Math.random() * pts.size()));
					class_243 w = cur.method_1019(right.method_1021(q[0])).method_1019(up.method_1021(q[1]));
					DarkParticles.shard(w.field_1352, w.field_1351, w.field_1350, -dir.field_1352 * 3, (Math.random() - 0.5) * 0.6, -dir.field_1350 * 3);
				}
			}
		}

		/**
		 * An impact keeps the slash for 10 ticks so the ghost ribbon below can show; other ends
		 * remove it after one tick.
		 */
		@Override public int endTicks() { return endReason == END_IMPACT ? 10 : 1; }

		@Override public void render(FxRenderer.Ctx c) {
			// Needs at least two smoothed points to form a ribbon.
			if (local == null || local.size() < 2) return;
			class_243 p = pos(c.td).method_1020(c.cam);
			if (ended) {
				// After the end, only an impact draws anything, a single 0.30-wide ghost ribbon at
				// the final interpolated spot.
				if (endReason != END_IMPACT) return;
				List<class_243> w = new ArrayList<>(local.size());
				for (class_243 l : local) w.add(p.method_1019(l));
				Meshes.ribbon(c.cut(FxRenderer.Tex.RIBBON_GHOST), c.e, w, dir, 0.30, 1, 0, false, 1, 1, 1, 1);
				return;
			}
			// two ghost copies trailing behind along the flight axis, narrowing with distance
			for (int g = 1; g <= 2; g++) {
				// Ghost g sits 0.45 × g behind along dir and narrows by 0.08 per copy: g = 1 is
				// 0.26 wide at 0.45 back, g = 2 is 0.18 wide at 0.90 back.
				List<class_243> w = new ArrayList<>(local.size());
				for (class_243 l : local) w.add(p.method_1019(l).method_1020(dir.method_1021(0.45 * g)));
				Meshes.ribbon(c.cut(FxRenderer.Tex.RIBBON_GHOST), c.e, w, dir, 0.34 - 0.08 * g, 1, 0, false, 1, 1, 1, 1);
			}
			List<class_243> w = new ArrayList<>(local.size());
			for (class_243 l : local) w.add(p.method_1019(l));
			// the head copy, wider for the first two ticks
			double wd = (age + c.td) < 2 ? 0.55 : 0.36;
			// The scroll offset of −now() × 6 animates the texture along the head ribbon.
			Meshes.ribbon(c.cut(FxRenderer.Tex.RIBBON_FLY), c.e, w, dir, wd, 1, -now() * 6f, false, 1, 1, 1, 1);
		}

		@Override public void onEnd(byte reason, class_243 at) {
			super.onEnd(reason, at);
			if (reason == END_IMPACT) {
				DarkParticles.sphereBurst(at, 24, 5.0);
				Transients.wave(at, 2.0f, 6);
				DarkClient.get().shake(0.3f, at);
			}
		}
	}

	// =============================== RING ===============================

	@Environment(EnvType.CLIENT)
	public static final class Ring extends ClientFx {
		/**
		 * r is replaced by each update, and rPrev keeps the value from the previous tick so the
		 * radius can be interpolated per frame.
		 */
		public float r = 0.5f;
		private float rPrev = 0.5f;
		/**
		 * Unit-scale outline points, multiplied by the current radius in render. Fewer than three
		 * points draw nothing.
		 */
		public final List<float[]> shape = new ArrayList<>();

		public Ring(int id, int owner, class_243 p) { super(id, owner, p); }

		@Override public byte type() { return RING; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			int n = in.readShort();
			for (int i = 0; i < n; i++) shape.add(new float[]{in.readFloat(), in.readFloat()});
			// The spawn plays a ground wave, a shake and the owner's emotes once; later updates
			// only change the radius.
			Transients.groundWave(cur, 3.5f, 8);
			DarkClient.get().shake(0.25f, cur);
			DarkEmotes.release(ownerEid,
					DarkEmotes.Skill.DYMKA, null);
			DarkEmotes.oneshot(ownerEid, "dark_ring_release", true);
		}

		@Override public void readUpdate(DataInputStream in) throws IOException {
			r = in.readFloat();
		}

		@Override public void tick() {
			// rPrev must be saved before anything else in the tick, so render blends from last
			// tick's radius to the newest one.
			rPrev = r;
			super.tick();
			if (ended) return;
			// smoke rising off the rim and drifting outward
			for (int i = 0; i < 2; i++) {
				double a = Math.random() * 6.283;
				// Smoke starts on the rim at radius r, 0.3 to 1.1 above cur, and drifts outward at
				// 1.5 per unit of direction.
				DarkParticles.smoke(cur.field_1352 + Math.cos(a) * r, cur.field_1351 + 0.3 + Math.random() * 0.8, cur.field_1350 + Math.sin(a) * r,
						Math.cos(a) * 1.5, 0.4, Math.sin(a) * 1.5, 0.22f, 0.6f, 0.6f);
			}
		}

		@Override public void render(FxRenderer.Ctx c) {
			if (ended || shape.size() < 3) return;
			// The ring floats one block above the effect position.
			class_243 p = pos(c.td).method_1020(c.cam).method_1031(0, 1.0, 0);
			float ri = class_3532.method_16439(c.td, rPrev, r);
			List<class_243> w = new ArrayList<>(shape.size());
			// Shape point (x, y) becomes (x·ri, 0, −y·ri); the second coordinate is negated into
			// the z axis.
			for (float[] q : shape) w.add(p.method_1031(q[0] * ri, 0, -q[1] * ri));
			Meshes.ribbon(c.cut(FxRenderer.Tex.RIBBON_FLY), c.e, Meshes.chaikin(w, true, 1),
					new class_243(0, 1, 0), 0.22, 1, -now() * 4f, true, 1, 1, 1, 1);
		}
	}

	// ============================= SHADOW =============================

	@Environment(EnvType.CLIENT)
	public static final class Shadow extends ClientFx {
		/**
		 * hidden suppresses all tick particles and rendering. dx, dz is the heading, and moving
		 * adds the forward lean to the smoke.
		 */
		public boolean hidden;
		public double dx = 0, dz = 1;
		public boolean moving;
		/**
		 * The GroundGrid is sampled at construction and after every tick, so the stain and its
		 * readiness follow cur.
		 */
		private final GroundGrid grid = new GroundGrid(6, 1.2);

		public Shadow(int id, int owner, class_243 p) { super(id, owner, p); grid.sample(p); }

		@Override public byte type() { return SHADOW; }

		@Override public void readUpdate(DataInputStream in) throws IOException {
			hidden = in.readByte() != 0;
			float nx = in.readFloat(), nz = in.readFloat();
			// Near-zero headings are ignored, so dx, dz keeps its last usable value and never
			// becomes zero-length; render divides by its length.
			if (Math.hypot(nx, nz) > 1.0e-4) { dx = nx; dz = nz; }
			// moving is computed from cur and prev as they stand when the update is read, with a
			// squared threshold of 10^-6.
			moving = cur.method_1025(prev) > 1.0e-6;
		}

		@Override public void tick() {
			super.tick();
			grid.sample(cur);
			if (ended || hidden) return;
			// rise ramps from 0 to 1 over the first 8 ticks and limits how high the smoke column
			// reaches.
			float rise = Math.min(1f, age / 8f);
			for (int i = 0; i < 4; i++) {
				double y = Math.random() * 1.9 * rise;
				// The column's width profile: 0.10 widening to 0.18 up to height 0.8, then 0.24 up
				// to 1.5, then 0.17 above that.
				double rr = y < 0.8 ? 0.10 + 0.10 * y : (y < 1.5 ? 0.24 : 0.17);
				double a = Math.random() * 6.283;
				double lean = moving ? 0.12 * y : 0.0; // lean into the direction of movement
				DarkParticles.smoke(cur.field_1352 + Math.cos(a) * rr * Math.random() + dx * lean, cur.field_1351 + y,
						cur.field_1350 + Math.sin(a) * rr * Math.random() + dz * lean,
						(Math.random() - 0.5) * 0.1, 0.3, (Math.random() - 0.5) * 0.1,
						0.42f + 0.14f * (float) Math.random(), 0.6f, -0.10f);
			}
			if (Math.random() < 0.5) {
				DarkParticles.shard(cur.field_1352 + (Math.random() - 0.5) * 0.6, cur.field_1351 + 0.05, cur.field_1350 + (Math.random() - 0.5) * 0.6,
						(Math.random() - 0.5) * 0.2, 0.35 + Math.random() * 0.3, (Math.random() - 0.5) * 0.2);
			}
		}

		@Override public void render(FxRenderer.Ctx c) {
			// Nothing is drawn until the ground grid reports ready.
			if (ended || hidden || !grid.ready()) return;
			class_243 p = pos(c.td).method_1020(c.cam);
			// The stain radius reaches its full 0.9 once rise is 0.833 or more, since it uses
			// min(1, rise × 1.2).
			float rise = Math.min(1f, (age + c.td) / 8f);

			// A dark stain on the terrain
			grid.decal(c.trans(FxRenderer.Tex.STAIN), c.e, pos(c.td), c.cam,
					0.9 * Math.min(1.0, rise * 1.2), 0.015, 0, 1, c.td, 1f, 1f, 1f, 1f);

			// A pair of eyes at head height, facing the heading
			if (rise > 0.8) {
				// L is never zero, because the heading starts as (0, 1) and readUpdate only
				// accepts headings longer than 10^-4.
				double L = Math.hypot(dx, dz);
				double ex = dx / L, ez = dz / L;
				// (px, pz) is the unit heading turned sideways and scaled to 0.11, which puts the
				// two eyes 0.22 apart.
				double px = -ez * 0.11, pz = ex * 0.11;
				// The eye pair sits 0.20 ahead along the heading at height 1.62, and only shows
				// once rise passes 0.8, after about 6.4 ticks.
				class_243 e = p.method_1031(ex * 0.20, 1.62, ez * 0.20);
				class_4588 vc = c.cut(FxRenderer.Tex.EYE);
				Meshes.billboard(vc, c.e, e.method_1031(px, 0, pz), c.camRight, c.camUp, 0.11, 0.11, 0, 1, 1f, 1f, 1f, 1f);
				Meshes.billboard(vc, c.e, e.method_1031(-px, 0, -pz), c.camRight, c.camUp, 0.11, 0.11, 0, 1, 1f, 1f, 1f, 1f);
			}
		}

		@Override public void onEnd(byte reason, class_243 at) {
			super.onEnd(reason, at);
			// The end puff plays for every end reason, at the position passed in rather than at
			// cur.
			DarkParticles.puff(at.method_1031(0, 0.2, 0), 24, 1.0, 0.8f, 0.5f, 0.6);
		}
	}

	// ============================= HOUND =============================

	@Environment(EnvType.CLIENT)
	public static final class Hound extends ClientFx {
		public Hound(int id, int owner, class_243 p) { super(id, owner, p); }

		@Override public byte type() { return HOUND; }

		@Override public void readUpdate(DataInputStream in) throws IOException {
			// the payload is read and discarded
			in.readFloat();
			in.readFloat();
		}
	}

	// ============================== PACK ==============================

	@Environment(EnvType.CLIENT)
	public static final class Pack extends ClientFx {
		/**
		 * grip switches from trailing smoke to the binding visuals on the target. vx, vz is the
		 * heading, guarded against near-zero values in the same way as Shadow.
		 */
		public boolean grip;
		public int targetEid = -1;
		public double vx = 0, vz = 1;

		/**
		 * Per-tendril data fixed at construction: base angle, phase and height, one entry for each
		 * of the four tendrils.
		 */
		private final double[] tA = new double[4];
		private final double[] tPh = new double[4];
		private final double[] tH = new double[4];
		private final GroundGrid grid = new GroundGrid(9, 1.7);

		public Pack(int id, int owner, class_243 p) {
			super(id, owner, p);
			grid.sample(p);
			for (int i = 0; i < 4; i++) {
				// Base angles are a quarter turn apart with up to 0.5 rad of jitter. Heights fall
				// between 0.8 and 1.3.
				tA[i] = i / 4.0 * Math.PI * 2 + Math.random() * 0.5;
				tPh[i] = Math.random() * 6;
				tH[i] = 0.8 + Math.random() * 0.5;
			}
		}

		@Override public byte type() { return PACK; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			DarkEmotes.holdWithIntro(ownerEid,
					DarkEmotes.Skill.PACK,
					"dark_pack_send", "dark_pack_hold", 5);
		}

		@Override public void readUpdate(DataInputStream in) throws IOException {
			grip = in.readByte() != 0;
			targetEid = in.readInt();
			float nx = in.readFloat(), nz = in.readFloat();
			if (Math.hypot(nx, nz) > 1.0e-4) { vx = nx; vz = nz; }
		}

		@Override public void tick() {
			super.tick();
			grid.sample(cur);
			if (ended) return;
			// Without a grip, smoke trails 0.8 behind the heading within a 0.5 ring; with a grip,
			// the particles centre on the target instead.
			if (!grip) {
				// low, ground-hugging smoke behind the pack
				if (Math.random() < 0.8) {
					double a = Math.random() * 6.283;
					DarkParticles.smoke(cur.field_1352 - vx * 0.8 + Math.cos(a) * 0.5, cur.field_1351 + 0.05,
							cur.field_1350 - vz * 0.8 + Math.sin(a) * 0.5, 0, 0.15, 0, 0.25f, 0.5f, -0.05f);
				}
			} else {
				class_1297 e = entity(targetEid);
				// If the target cannot be resolved, the grip particles fall back to the pack's own
				// position.
				class_243 tp = e != null ? e.method_19538() : cur;
				// shards rising around the gripped target
				for (int i = 0; i < 2; i++) {
					double a = Math.random() * 6.283;
					DarkParticles.shard(tp.field_1352 + Math.cos(a) * 0.5, tp.field_1351 + 0.1 + Math.random() * 0.5,
							tp.field_1350 + Math.sin(a) * 0.5, 0, 1.2, 0);
				}
				if (Math.random() < 0.25) DarkParticles.glow(tp.field_1352 + (Math.random() - 0.5) * 1.2,
						tp.field_1351 + 0.1, tp.field_1350 + (Math.random() - 0.5) * 1.2, 0.1f, 0.3f);
			}
			// occasional eyes on a ring around the pack
			if (Math.random() < 0.15) {
				double a = Math.random() * 6.283;
				DarkParticles.eyes(cur.field_1352 + Math.cos(a) * 1.0, cur.field_1351 + 0.08, cur.field_1350 + Math.sin(a) * 1.0, -Math.cos(a), -Math.sin(a));
			}
		}

		@Override public void render(FxRenderer.Ctx c) {
			if (ended || !grid.ready()) return;
			class_243 p = pos(c.td).method_1020(c.cam);
			// appear ramps from 0 to 1 over 7 ticks, so the mark grows to 1.35 and the stain frame
			// cycles through 4 frames at 8 per second of now().
			float appear = Math.min(1f, (age + c.td) / 7f);

			// The animated ground mark, growing in over the first ticks
			double R = 1.35 * appear;
			// The texture choice follows grip: one stain while gripping, another while moving.
			grid.decal(c.trans(grip ? FxRenderer.Tex.STAIN_BOIL : FxRenderer.Tex.STAIN_PACK), c.e,
					pos(c.td), c.cam, R, 0.015, (int) (now() * 8f) & 3, 4, c.td, 1, 1, 1, 1);

			// The tendrils need both a grip and a resolvable target; otherwise only the ground
			// mark is drawn.
			if (!grip) return;
			class_1297 e = entity(targetEid);
			if (e == null) return;
			class_243 tp = e.method_30950(c.td).method_1020(c.cam);
			float t = now();

			// tendrils binding the target
			for (int i = 0; i < 4; i++) {
				// Each tendril's angle sways ±0.2 rad around its base angle, with its own phase.
				double a = tA[i] + Math.sin(t * 2f + tPh[i]) * 0.2;
				List<class_243> pts = new ArrayList<>();
				int N = 6;
				for (int k = 0; k < N; k++) {
					double u = (double) k / (N - 1);
					// Across six samples the radius narrows from 0.7 to 0.18 while the angle
					// advances 0.8 rad and the height climbs to tH, ±10%, which gives an inward
					// spiral up the target.
					double rad = 0.7 * (1 - u) + 0.18 * u;
					double y = u * tH[i] * (1 + 0.1 * Math.sin(t * 5f + tPh[i]));
					pts.add(tp.method_1031(Math.cos(a + u * 0.8) * rad, y + 0.02, Math.sin(a + u * 0.8) * rad));
				}
				// The ribbon normal is the horizontal tangent of the base angle, tilted by 0.4
				// upward and normalised.
				Meshes.ribbon(c.cut(FxRenderer.Tex.RIBBON), c.e, pts,
						new class_243(Math.cos(a + 1.57), 0.4, Math.sin(a + 1.57)).method_1029(),
						0.24, 1, -t * 3f, false, 1, 1, 1, 1);
			}
		}

		@Override public void onEnd(byte reason, class_243 at) {
			super.onEnd(reason, at);
			// Every end reason plays the puff and releases the pack emote.
			DarkParticles.puff(at.method_1031(0, 0.3, 0), 30, 1.2, 0.8f, 0.5f, 0.6);
			DarkEmotes.release(ownerEid,
					DarkEmotes.Skill.PACK, null);
		}
	}

	// ============================= MAW =============================

	/**
	 * Hands rising out of the ground around the centre. Each hand is a pair of crossed vertical
	 * quads rooted on the ground grid; on the snap a ring of hands bursts up, quivers and sinks.
	 */
	@Environment(EnvType.CLIENT)
	public static final class Maw extends ClientFx {
		/**
		 * r is the full radius from the spawn payload. k scales it (R = r × k) and comes from
		 * updates, with kPrev keeping last tick's value for interpolation.
		 */
		public float r = 2.3f;
		public float k = 0.0f;
		private float kPrev = 0.0f;
		/**
		 * snapping, once set, stays set for the rest of the effect's life. held decides whether
		 * the owner's emotes play at open and at the snap.
		 */
		public boolean snapping;
		public boolean held;
		/**
		 * snapT counts ticks from the start of the snap and drives the detonation smoke, the
		 * shrink and each burst hand's timeline.
		 */
		private int snapT = 0;

		public int eyeEid = -1;
		/**
		 * eyeT counts down between rim eye spawns; eyeEid is only stored from the update here.
		 */
		private int eyeT = 0;

		/**
		 * The grid stays null until readSpawn, because its size depends on r; tick and render both
		 * check for null.
		 */
		private GroundGrid grid;

		private final double[] slowA = new double[4];
		private final double[] slowPh = new double[4];

		/** One snap hand: its angle, radius, peak height, start delay and width. */
		@Environment(EnvType.CLIENT)
		private record BurstHand(double a, double rad, double maxH, double delay, double w) { }
		/**
		 * Filled once by startSnap with seven hands; empty before the snap.
		 */
		private final List<BurstHand> burst = new ArrayList<>();

		public Maw(int id, int owner, class_243 p) {
			super(id, owner, p);
			for (int i = 0; i < 4; i++) {
				slowA[i] = i / 4.0 * Math.PI * 2 + Math.random();
				slowPh[i] = Math.random() * 6;
			}
		}

		@Override public byte type() { return MAW; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			r = in.readFloat();
			held = in.readByte() != 0;
			// The grid extends to r × 1.35 so that the veins and hands near the rim have ground
			// heights.
			grid = new GroundGrid(14, r * 1.35);
			grid.sample(cur);
			DarkParticles.puff(cur.method_1031(0, 0.05, 0), 26, r * 0.8, 0.7f, 1.2f, 0.6);
			if (held) DarkEmotes.holdWithIntro(ownerEid,
					DarkEmotes.Skill.MAW,
					"dark_maw_open", "dark_maw_hold", 6);
		}

		@Override public void readUpdate(DataInputStream in) throws IOException {
			k = in.readFloat();
			boolean s = in.readByte() != 0;
			eyeEid = in.readInt();
			// The snap is edge-triggered: only the first update whose flag reads true starts it,
			// and later true flags are ignored.
			if (s && !snapping) {
				if (held) DarkEmotes.release(ownerEid,
						DarkEmotes.Skill.MAW, "dark_maw_snap");
				startSnap();
			}
		}

		private void startSnap() {
			snapping = true;
			snapT = 0;
			// Each hand is placed at one seventh of a turn plus up to 0.6 rad of jitter, at 0.3 to
			// 0.85 of r × k. The k used is the one at the moment of the snap, so k = 0 places
			// every hand at the centre.
			int n = 7;
			for (int i = 0; i < n; i++) {
				// Peak heights range from 1.5 to 2.3, start delays from 0 to 1.6 ticks and widths
				// from 0.46 to 0.60.
				burst.add(new BurstHand(i / (double) n * Math.PI * 2 + Math.random() * 0.6,
						r * k * (0.3 + Math.random() * 0.55), 1.5 + Math.random() * 0.8,
						Math.random() * 1.6, 0.46 + Math.random() * 0.14));
			}
			DarkParticles.sphereBurst(cur.method_1031(0, 0.5, 0), 40, 6.0);
			DarkParticles.shards(cur.method_1031(0, 0.4, 0), 20, 5.0, true);
			DarkParticles.puff(cur.method_1031(0, 0.2, 0), 40, r * 0.7, 0.8f, 1.5f, 3);
			// ground wave, cracks and a camera shake at the snap
			Transients.groundWave(cur, (float) (r * 2.4), 9);
			Transients.cracks(cur, (float) (r * 1.35), 45);
			DarkClient.get().shake(0.6f, cur);
		}

		@Override public void tick() {
			// kPrev must be saved before super.tick() so render blends from last tick's k.
			kPrev = k;
			super.tick();
			// The grid is resampled every tick while it exists, including after the end, so the
			// hands keep finding ground as the effect moves.
			if (grid != null) grid.sample(cur);
			if (snapping) snapT++;
			// An ended maw still ticks while snapping, which keeps the detonation smoke and snapT
			// running during its 18 end ticks.
			if (ended && !snapping) return;
			double R = r * k;

			// During the first six snap ticks, four smoke puffs per tick start at 1.3 R and rush
			// inward at 6; the return skips the open-maw effects.
			if (snapping && snapT < 6) {
				// the detonation: smoke rushing inward along the ground
				for (int i = 0; i < 4; i++) {
					double a = Math.random() * 6.283, r0 = R * 1.3;
					DarkParticles.smoke(cur.field_1352 + Math.cos(a) * r0, cur.field_1351 + 0.1 + Math.random() * 0.5,
							cur.field_1350 + Math.sin(a) * r0, -Math.cos(a) * 6, 0.8, -Math.sin(a) * 6, 0.3f, 0.45f, 0.3f);
				}
				return;
			}

			// The open-maw smoke and eyes need k of at least 0.3 and no snap in progress.
			if (snapping || k < 0.3) return;
			// open maw: smoke drawn inward and occasional eyes at the rim
			for (int i = 0; i < 2; i++) {
				double a = Math.random() * 6.283;
				double r0 = R * (1 + 0.6 * Math.random());
				DarkParticles.smoke(cur.field_1352 + Math.cos(a) * r0, cur.field_1351 + 0.06, cur.field_1350 + Math.sin(a) * r0,
						-Math.cos(a) * 1.8, 0.05, -Math.sin(a) * 1.8, 0.28f, 0.7f, 0.2f);
			}
			// After each spawn the eye timer restarts at 5 to 12 ticks, so eyes appear at
			// irregular intervals.
			if (--eyeT <= 0) {
				eyeT = 5 + (int) (Math.random() * 8);
				double a = Math.random() * 6.283;
				DarkParticles.eyes(cur.field_1352 + Math.cos(a) * R * 1.05, cur.field_1351 + 0.10, cur.field_1350 + Math.sin(a) * R * 1.05,
						-Math.cos(a), -Math.sin(a));
			}
		}

		/**
		 * 18 ticks leave time for the burst hands, which rise, hold and finish sinking 11 ticks
		 * after their delay.
		 */
		@Override public int endTicks() { return 18; }

		@Override public void onEnd(byte reason, class_243 at) {
			super.onEnd(reason, at);
			// A server end with END_SNAP starts the burst if no snap update arrived first; the
			// !snapping check keeps the seven hands from being added twice.
			if (reason == END_SNAP && !snapping) startSnap();
		}

		/** One hand: two crossed quads rooted at {@code baseWorld}, frame 0 or 1 of a 2-frame strip. */
		private static void hand(FxRenderer.Ctx c, class_4588 vc, class_243 baseWorld,
				double h, double w, int frame, class_243 lean) {
			class_243 b = baseWorld.method_1020(c.cam);
			class_243 top = b.method_1031(lean.field_1352, h, lean.field_1350);
			// The strip holds two frames, so frame 0 uses u 0 to 0.5 and frame 1 uses 0.5 to 1.
			float u0 = frame / 2f, u1 = (frame + 1) / 2f;
			class_243 sx = new class_243(w / 2, 0, 0);
			class_243 sz = new class_243(0, 0, w / 2);
			// The two quads cross along the x and z axes. Only the top edge is shifted by lean, so
			// the hand bends while its base stays rooted.
			Meshes.tquad2(vc, c.e, b.method_1020(sx), b.method_1019(sx), top.method_1019(sx), top.method_1020(sx), u0, 1, u1, 0, 1, 1, 1, 1);
			Meshes.tquad2(vc, c.e, b.method_1020(sz), b.method_1019(sz), top.method_1019(sz), top.method_1020(sz), u0, 1, u1, 0, 1, 1, 1, 1);
		}

		@Override public void render(FxRenderer.Ctx c) {
			float t = now();
			// During a snap, shrink stays 0 until snapT + td reaches 7 and then reaches 1 at 18;
			// e.g. at snapT 12.5 it is 0.5.
			float shrink = snapping ? class_3532.method_15363((snapT + c.td - 7f) / 11f, 0f, 1f) : 0f;
			// An end without a snap fades the maw out over 6 ticks of endAge instead.
			if (ended && !snapping) shrink = class_3532.method_15363((endAge + c.td) / 6f, 0f, 1f);
			double K = class_3532.method_16439(c.td, kPrev, k) * (1.0f - shrink);
			// Nothing draws once K drops below 0.01, or while the grid is missing or not ready.
			if (K < 0.01 || grid == null || !grid.ready()) return;
			double R = r * K;
			class_243 wc = pos(c.td);

			// animated veins on the terrain
			grid.decal(c.trans(FxRenderer.Tex.STAIN_VEINS), c.e, wc, c.cam,
					r * 1.15 * Math.min(1.0, K * 1.2), 0.012, (int) (t * 8f) & 3, 4, c.td, 1, 1, 1, 1);

			class_4588 hv = c.cut(FxRenderer.Tex.HAND);
			if (!snapping) {
				// slow circling hands; movement shortens them and leans them along the motion
				double mvx = (cur.field_1352 - prev.field_1352) * 20.0, mvz = (cur.field_1350 - prev.field_1350) * 20.0;
				// The movement is the per-tick position change scaled by 20. sp is its horizontal
				// length and shortens and leans the slow hands.
				double sp = Math.hypot(mvx, mvz);
				for (int i = 0; i < 4; i++) {
					// Even and odd hands circle in opposite directions at 0.12 rad per second of
					// now().
					double a = slowA[i] + t * 0.12 * (i % 2 == 0 ? 1 : -1);
					double rad = R * (0.38 + 0.18 * Math.sin(t * 0.5 + slowPh[i]));
					// Subtracting 0.12 × the movement places the hands behind the direction of
					// travel.
					double dx = Math.cos(a) * rad - mvx * 0.12, dz = Math.sin(a) * rad - mvz * 0.12;
					double h = K * (0.50 + 0.22 * Math.sin(t * 0.9 + slowPh[i] * 2));
					// Speed removes up to 45% of the height; that cap is reached at sp = 5, since
					// 5 × 0.09 = 0.45.
					h *= 1.0 - Math.min(0.45, sp * 0.09);
					if (h < 0.08) continue;
					// Each base takes its height from grid.heightAt at the offset, plus 0.02, so
					// the hand sits on the sampled terrain.
					class_243 base = new class_243(wc.field_1352 + dx, grid.heightAt(dx, dz, c.td) + 0.02, wc.field_1350 + dz);
					hand(c, hv, base, h, 0.42, 0, new class_243(mvx * 0.06 * h, 0, mvz * 0.06 * h));
				}
				return;
			}

			// the snap: each hand rises, quivers, then sinks back, leaning toward the centre
			for (BurstHand bh : burst) {
				// tt is the hand's own time since its delay; hands whose delay has not passed yet
				// are skipped.
				double tt = snapT + c.td - bh.delay();
				if (tt <= 0) continue;
				double h;
				int frame;
				if (tt < 2.2) {
					// rise with an ease-out
					double e = tt / 2.2;
					// Cubic ease-out: at tt = 1.1, e = 0.5 becomes 1 − 0.125 = 0.875, so most of
					// the rise happens early.
					e = 1 - (1 - e) * (1 - e) * (1 - e);
					h = bh.maxH() * e;
					frame = 0;
				} else if (tt < 6.0) {
					// hold with a quiver
					h = bh.maxH() * (1.0 + 0.025 * Math.sin(t * 22f));
					frame = 1;
				} else {
					// sink back
					double e = Math.min(1.0, (tt - 6.0) / 5.0);
					// The sink eases out quadratically over 5 ticks, so the hand is gone at tt =
					// 11; heights under 0.05 are skipped.
					h = bh.maxH() * (1 - e * e);
					frame = 1;
				}
				if (h < 0.05) continue;
				double dx = Math.cos(bh.a()) * bh.rad(), dz = Math.sin(bh.a()) * bh.rad();
				class_243 base = new class_243(wc.field_1352 + dx, grid.heightAt(dx, dz, c.td) + 0.02, wc.field_1350 + dz);
				// The lean grows with height and is stronger in the second frame (0.40 × h against
				// 0.12 × h), pointing back toward the centre.
				double leanK = (frame == 1 ? 0.40 : 0.12) * h;
				class_243 lean = new class_243(-dx, 0, -dz).method_1029().method_1021(leanK);
				hand(c, hv, base, h, bh.w(), frame, lean);
			}
		}
	}

	// ============================= COCOON =============================

	/** A whirl disc above the target and threads from it down to the target's body. */
	@Environment(EnvType.CLIENT)
	public static final class Cocoon extends ClientFx {
		/**
		 * targetEid is read from the spawn payload. ph holds five random phases, one per thread;
		 * liftY is only stored by updates here.
		 */
		public int targetEid;
		public float liftY = 0.0f;
		private final double[] ph = new double[5];

		public Cocoon(int id, int owner, class_243 p) {
			super(id, owner, p);
			for (int i = 0; i < 5; i++) ph[i] = Math.random() * 6;
		}

		@Override public byte type() { return COCOON; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			targetEid = in.readInt();
			DarkParticles.shards(cur.method_1031(0, 3.0, 0), 30, 4.0, true);
			DarkEmotes.holdWithIntro(ownerEid,
					DarkEmotes.Skill.COCOON,
					"dark_cocoon_grab", "dark_cocoon_hold", 4);
		}

		@Override public void readUpdate(DataInputStream in) throws IOException {
			liftY = in.readFloat();
		}

		private class_243 targetPos(float td) {
			class_1297 e = entity(targetEid);
			// Without a resolvable target, the disc and threads centre on the effect's own
			// interpolated position.
			return e != null ? e.method_30950(td) : pos(td);
		}

		@Override public void tick() {
			super.tick();
			if (ended) return;
			// No particles appear until ease reaches 0.5, from age 5 onward, which is halfway
			// through the 9-tick build.
			float ease = Math.min(1f, age / 9f);
			if (ease < 0.5f) return;
			class_243 tp = targetPos(1);
			// The disc centre sits 2.9 above the target's position; shards and smoke fall from its
			// rim at radius about 1.4.
			double cy = tp.field_1351 + 2.9;
			if (Math.random() < 0.7) { // shards falling from the disc rim
				double a = Math.random() * 6.283;
				DarkParticles.shard(tp.field_1352 + Math.cos(a) * 1.4, cy - 0.05, tp.field_1350 + Math.sin(a) * 1.4, 0, -0.3, 0);
			}
			if (Math.random() < 0.3) {
				double a = Math.random() * 6.283;
				DarkParticles.smoke(tp.field_1352 + Math.cos(a) * 1.3, cy - 0.1, tp.field_1350 + Math.sin(a) * 1.3,
						Math.cos(a) * 0.3, -0.2, Math.sin(a) * 0.3, 0.35f, 0.8f, 0.6f);
			}
			if (Math.random() < 0.12) {
				double a = Math.random() * 6.283;
				DarkParticles.eyes(tp.field_1352 + Math.cos(a) * 0.5, cy - 0.1, tp.field_1350 + Math.sin(a) * 0.5, -Math.cos(a), -Math.sin(a));
			}
		}

		@Override public void render(FxRenderer.Ctx c) {
			if (ended) return;
			class_1297 e = entity(targetEid);
			class_243 tp = targetPos(c.td);
			// An unresolved target gets a fallback height of 1.8 for placing the thread anchors.
			double h = e != null ? e.method_17682() : 1.8;
			float ease = Math.min(1f, (age + c.td) / 9f);
			// Smoothstep: e.g. a linear 0.5 stays 0.5, while 0.25 becomes 0.156, so the disc eases
			// both in and out of its growth.
			ease = ease * ease * (3f - 2f * ease);
			class_243 pc = new class_243(tp.field_1352, tp.field_1351 + 2.9, tp.field_1350).method_1020(c.cam);

			// the whirl disc above the target
			double PR = 1.5 * ease;
			// The disc radius reaches 1.5; below 0.02 nothing is drawn, not even the threads.
			if (PR < 0.02) return;
			float t = now();
			Meshes.decal(c.cut(FxRenderer.Tex.WHIRL), c.e, pc, PR, PR, 0, (int) (t * 8f) & 7, 8, 1, 1, 1, 1);

			// threads from the disc to the head, sides and feet of the target
			if (ease > 0.2) {
				// The side anchors are spread along an axis taken from the target's method_5705
				// angle, so they turn with the target; without a target the angle is 0.
				double yaw = e != null ? Math.toRadians(e.method_5705(c.td)) : 0;
				double rx = Math.cos(yaw), rz = Math.sin(yaw);
				class_243 base = tp.method_1020(c.cam);
				// Five anchors, in the same order as the five thread angles: top of the head, two
				// sides at 0.55 of the height, and two points near the feet.
				class_243[] anchors = {
						base.method_1031(0, h * 1.02, 0),
						base.method_1031(rx * 0.45, h * 0.55, rz * 0.45),
						base.method_1031(-rx * 0.45, h * 0.55, -rz * 0.45),
						base.method_1031(rx * 0.15, 0.05, rz * 0.15),
						base.method_1031(-rx * 0.15, 0.05, -rz * 0.15) };
				class_4588 vc = c.cut(FxRenderer.Tex.THREAD);
				for (int i = 0; i < 5; i++) {
					double a = i / 5.0 * Math.PI * 2;
					class_243 from = pc.method_1031(Math.cos(a) * 0.7 * ease, -0.02, Math.sin(a) * 0.7 * ease);
					List<class_243> pts = new ArrayList<>();
					// Each thread is a straight line of four evenly spaced points, from a point
					// 0.7 × ease out on the disc to its anchor.
					for (int k = 0; k < 4; k++) pts.add(from.method_35590(anchors[i], k / 3.0));
					Meshes.ribbon(vc, c.e, pts, new class_243(Math.cos(a + 1.57), 0, Math.sin(a + 1.57)),
							0.24, 1, 0, false, 1, 1, 1, 1);
				}
			}
		}

		@Override public void onEnd(byte reason, class_243 at) {
			super.onEnd(reason, at);
			class_243 tp = targetPos(1);
			// END_HIT plays the feed emote plus a burst, a wave and a shake at the target; every
			// other reason plays the drop emote.
			DarkEmotes.release(ownerEid,
					DarkEmotes.Skill.COCOON,
					reason == END_HIT ? "dark_cocoon_feed" : "dark_cocoon_drop");
			if (reason == END_HIT) {
				DarkParticles.sphereBurst(tp.method_1031(0, 0.9, 0), 30, 5.5);
				Transients.wave(tp.method_1031(0, 0.9, 0), 2.2f, 7);
				DarkClient.get().shake(0.35f, tp);
			}
			// Shards and a puff at the target play for every end reason.
			DarkParticles.shards(tp.method_1031(0, 0.9, 0), 14, 4.0, true);
			DarkParticles.puff(tp.method_1031(0, 0.2, 0), 20, 0.8, 0.7f, 0.6f, 0.4);
		}
	}

	// ============================= MERGE =============================

	@Environment(EnvType.CLIENT)
	public static final class Merge extends ClientFx {
		/**
		 * playerEid comes from the spawn payload and anchors all visuals to that entity. yaw is in
		 * degrees and is updated by the server.
		 */
		public int playerEid;
		public float yaw;
		private final GroundGrid grid = new GroundGrid(7, 1.7);

		public Merge(int id, int owner, class_243 p) {
			super(id, owner, p);
			grid.sample(p);
		}

		@Override public byte type() { return MERGE; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			playerEid = in.readInt();
			DarkParticles.puff(cur.method_1031(0, 0.2, 0), 80, 1.0, 0.9f, 1.5f, 0.5);
			Transients.groundWave(cur, 2f, 7);
			// sink animation, then the hold loop 7 ticks later unless already ended
			DarkEmotes.full(ownerEid, "dark_merge_sink");
			// The hold loop is queued to start 7 ticks after the sink. The ended check skips it if
			// the merge has already ended, so it cannot override the rise emote played in onEnd.
			DarkEmotes.later(7, () -> {
				if (!ended) DarkEmotes.full(ownerEid, "dark_merge_hold");
			});
		}

		@Override public void readUpdate(DataInputStream in) throws IOException {
			yaw = in.readFloat();
		}

		private class_243 anchor(float td) {
			class_1297 e = entity(playerEid);
			// Without a resolvable player, the anchor falls back to the interpolated effect
			// position.
			return e != null ? e.method_30950(td) : pos(td);
		}

		@Override public void tick() {
			super.tick();
			// The grid is resampled at the anchor before the ended check, so it keeps following
			// the player after the end.
			grid.sample(anchor(1));
			if (ended) return;
			class_243 a0 = anchor(1);
			for (int i = 0; i < 2; i++) {
				double a = Math.random() * 6.283, rr = 0.4 + Math.random() * 1.0;
				DarkParticles.smoke(a0.field_1352 + Math.cos(a) * rr, a0.field_1351 + 0.05, a0.field_1350 + Math.sin(a) * rr,
						Math.cos(a) * 0.4, 0.15 + Math.random() * 0.2, Math.sin(a) * 0.4, 0.7f, 1.0f, 1.4f);
			}
		}

		@Override public void render(FxRenderer.Ctx c) {
			if (ended || !grid.ready()) return;
			class_310 mc = class_310.method_1551();
			class_243 w = anchor(c.td);
			double yr = Math.toRadians(yaw);
			// (fx, fz) is the unit facing from yaw, so the shade lies one block ahead of the
			// anchor on the sampled ground.
			double fx = -Math.sin(yr), fz = Math.cos(yr);

			grid.decal(c.trans(FxRenderer.Tex.STAIN), c.e, w, c.cam, 1.3, 0.012, 0, 1, c.td, 1, 1, 1, 1);

			// the shade decal is skipped for the merged player in first person
			if (mc.field_1724 != null && mc.field_1724.method_5628() == playerEid && mc.field_1690.method_31044().method_31034()) return;
			// heightAt gives a world height, so the camera y is subtracted to match the
			// camera-relative x and z below.
			double sy = grid.heightAt(fx, fz, c.td) - c.cam.field_1351;
			Meshes.decal(c.cut(FxRenderer.Tex.SHADE), c.e,
					new class_243(w.field_1352 - c.cam.field_1352 + fx, sy + 0.022, w.field_1350 - c.cam.field_1350 + fz),
					0.5, 1.0, yr + Math.PI, 0, 3, 0.8f, 0.8f, 0.85f, 1f);
		}

		@Override public void onEnd(byte reason, class_243 at) {
			super.onEnd(reason, at);
			DarkParticles.puff(at.method_1031(0, 0.2, 0), 80, 1.0, 0.9f, 1.5f, 1.8);
			DarkEmotes.full(ownerEid, "dark_merge_rise");
		}
	}

	// ============================= COURIER =============================

	@Environment(EnvType.CLIENT)
	public static final class Courier extends ClientFx {
		public class_243 to = class_243.field_1353;
		private final GroundGrid grid = new GroundGrid(5, 0.9);

		public Courier(int id, int owner, class_243 p) { super(id, owner, p); grid.sample(p); }

		@Override public byte type() { return COURIER; }

		@Override public void readSpawn(DataInputStream in) throws IOException {
			// Unlike the other payloads, this destination is read as three doubles.
			to = new class_243(in.readDouble(), in.readDouble(), in.readDouble());
			DarkEmotes.full(ownerEid, "dark_courier");
		}

		@Override public void tick() {
			super.tick();
			grid.sample(cur);
			if (ended) return;
			if (Math.random() < 0.4) {
				DarkParticles.shard(cur.field_1352, cur.field_1351 + 0.05, cur.field_1350, 0, 0.3, 0);
			}
		}

		@Override public void render(FxRenderer.Ctx c) {
			// The render only draws a 0.6 stain that follows the interpolated position; nothing is
			// drawn until the grid is ready.
			if (ended || !grid.ready()) return;
			grid.decal(c.trans(FxRenderer.Tex.STAIN), c.e, pos(c.td), c.cam,
					0.6, 0.015, 0, 1, c.td, 1, 1, 1, 1);
		}
	}

	// =============================== factory ===============================

	public static ClientFx create(byte type, int id, int owner, class_243 pos) {
		// The byte is matched against the type constants; any unknown value returns null, so
		// callers must check for null before reading payloads.
		return switch (type) {
			case BOLT    -> new Bolt(id, owner, pos);
			case SLASH   -> new Slash(id, owner, pos);
			case RING    -> new Ring(id, owner, pos);
			// Shadow is the only type whose owner emote starts in the factory, before construction
			// and before any payload is read.
			case SHADOW  -> {
				DarkEmotes.full(owner, "dark_shadow_split");
				yield new Shadow(id, owner, pos);
			}
			case HOUND   -> new Hound(id, owner, pos);
			case PACK    -> new Pack(id, owner, pos);
			case STROKE  -> new Stroke(id, owner, pos);
			case MAW     -> new Maw(id, owner, pos);
			case COCOON  -> new Cocoon(id, owner, pos);
			case MERGE   -> new Merge(id, owner, pos);
			case COURIER -> new Courier(id, owner, pos);
			default -> null;
		};
	}
}
