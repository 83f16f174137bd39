/*
 * Drives client-side particles and sounds for players whose devil wings are shown. Each client
 * tick, tick first plays queued sounds that have come due. It then walks the loaded players and
 * compares each one's wing state with the state stored in LAST_STATE, which turns state changes
 * into takeoff and landing dust and also emits ambient sparks. onToggle plays sounds and a burst
 * at once and queues further sounds in DELAYED_SOUNDS, which only tick drains. Both maps are
 * static and shared; they are cleared when no world is loaded or when clear is called, and forget
 * drops one player's edge entry.
 */
package daldelin.magic.client.wings.devil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Vector3f;

import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsState;

/**
 * Client-side FX for the devil wings: ambient sparks, dust on takeoff and landing, and
 * particle bursts with sounds (some delayed by client ticks) when the wings are toggled.
 */
@Environment(EnvType.CLIENT)
public final class DevilFx {

    /**
     * Three-component colour values, passed with a size to class_2390 in burst, sparks and dust.
     */
    private static final Vector3f RED = new Vector3f(0.78f, 0.04f, 0.02f);
    private static final Vector3f EMBER = new Vector3f(1.0f, 0.36f, 0.05f);
    private static final Vector3f DARK_RED = new Vector3f(0.45f, 0.0f, 0.0f);

    /**
     * One shared random source for particle placement, spark rolls and particle-kind choice.
     */
    private static final class_5819 RNG = class_5819.method_43047();

    /** Previous state key per player, for detecting edges between ticks. */
    private static final Map<UUID, String> LAST_STATE = new ConcurrentHashMap<>();

    /** A sound played at a player once the client tick reaches {@code tick}. */
    @Environment(EnvType.CLIENT)
    private record Delayed(long tick, UUID who, class_3414 sound, float volume, float pitch) {}

    /**
     * Filled only by onToggle and drained only by tick. The list is unsorted, so tick scans every
     * entry on each tick.
     */
    private static final List<Delayed> DELAYED_SOUNDS = new ArrayList<>();

    private DevilFx() {
    }

    /** Plays due delayed sounds and drives the wing FX for every visible devil wing. */
    public static void tick(class_310 client) {
        class_638 world = client.field_1687;
        // With no world, both the edge tracker and the pending sounds are dropped, so nothing
        // carries over into the next world.
        if (world == null) {
            LAST_STATE.clear();
            DELAYED_SOUNDS.clear();
            return;
        }
        long now = WolfAnimatable.clientTick();
        // An entry that is not yet due returns false and stays in the list. A due entry plays and
        // is removed, or is removed silently if its player can no longer be found. Example: an
        // entry queued at clientTick 100 with +8 plays on the first tick where clientTick is 108
        // or more.
        DELAYED_SOUNDS.removeIf(d -> {
            if (d.tick() > now) return false;
            class_1657 who = world.method_18470(d.who());
            if (who != null) {
                world.method_8486(who.method_23317(), who.method_23318() + 1.0, who.method_23321(), d.sound(),
                        class_3419.field_15248, d.volume(), d.pitch(), false);
            }
            return true;
        });

        for (class_1657 p : world.method_18456()) {
            UUID id = p.method_5667();
            // Dropping the entry means the first visible tick afterwards only records the state
            // (prev is null), so no dust fires on reappearance.
            if (!WingsState.devil(id) || !WingsState.visible(id)) {
                LAST_STATE.remove(id);
                continue;
            }
            // No FX beyond 48 blocks of the local player.
            if (client.field_1724 != null && p.method_5858(client.field_1724) > 256.0 * 9.0) continue;
            float extent = WingsState.extent(id, 1.0f);
            // Half-grown, collapsed or invisible wings emit no FX, and their LAST_STATE entry is kept
            // as it was.
            if (extent < 0.5f || p.method_5767()) continue;
            String st = WingsAnimatable.state(p);
            // The put returns the old state and records the new one in a single step, so each
            // state change triggers at most once.
            String prev = LAST_STATE.put(id, st);
            if (prev != null && !prev.equals(st)) {
                boolean air = isAir(st);
                boolean wasAir = isAir(prev);
                // Ground to air gives 14 particles at speed 0.18. Air to land gives 22 at 0.24
                // only when the new state is exactly land; air to any other grounded state gives
                // no dust. Dive counts as air here.
                if (air && !wasAir) dust(world, p, 14, 0.18);      // takeoff
                else if (!air && wasAir && "animation.wings.land".equals(st)) dust(world, p, 22, 0.24);
            }
            // No sparks while the wings are still growing.
            if (!"animation.wings.grow".equals(st)) sparks(world, p, st);
        }
    }

    /** Sounds and a particle burst when {@code id}'s wings start growing or collapse. */
    public static void onToggle(UUID id, boolean growing) {
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        if (world == null) return;
        class_1657 who = world.method_18470(id);
        if (who == null) return;
        long now = WolfAnimatable.clientTick();
        // Growing plays two sounds now and queues five more at 8, 14, 26, 40 and 46 ticks, then
        // bursts 60 particles. Collapsing plays two sounds and bursts 30 particles, with nothing
        // queued.
        if (growing) {
            sound(world, who, class_3417.field_15013, 1.0f, 0.6f);
            sound(world, who, class_3417.field_14970, 0.9f, 0.55f);
            // The entry stores the player's id rather than the entity, so tick looks the player up
            // again when the sound is due and skips it if the player is gone.
            DELAYED_SOUNDS.add(new Delayed(now + 8L, id, class_3417.field_15231, 0.5f, 0.5f));
            DELAYED_SOUNDS.add(new Delayed(now + 14L, id, class_3417.field_14993, 1.0f, 0.7f));
            DELAYED_SOUNDS.add(new Delayed(now + 26L, id, class_3417.field_14734, 0.9f, 0.6f));
            DELAYED_SOUNDS.add(new Delayed(now + 40L, id, class_3417.field_14576, 0.8f, 0.8f));
            DELAYED_SOUNDS.add(new Delayed(now + 46L, id, class_3417.field_14803, 0.45f, 1.5f));
            burst(world, who, 60);
        } else {
            sound(world, who, class_3417.field_15102, 0.9f, 0.7f);
            sound(world, who, class_3417.field_14842, 0.5f, 0.6f);
            burst(world, who, 30);
        }
    }

    private static void sound(class_638 world, class_1657 who, class_3414 sound, float volume, float pitch) {
        world.method_8486(who.method_23317(), who.method_23318() + 1.0, who.method_23321(), sound,
                class_3419.field_15248, volume, pitch, false);
    }

    /** States that keep the wings in the air. */
    private static boolean isAir(String st) {
        // Same five air states as DevilAnimatable.isAir; every other state, including land, folded
        // and grow, counts as grounded.
        return "animation.wings.hover".equals(st) || "animation.wings.flap".equals(st)
                || "animation.wings.climb".equals(st) || "animation.wings.glide".equals(st)
                || "animation.wings.dive".equals(st);
    }

    /** {@code n} particles in a ring around the player, cycling through four kinds, plus a puff. */
    private static void burst(class_638 world, class_1657 p, int n) {
        for (int i = 0; i < n; i++) {
            // A random angle and a radius of 0.3 plus up to 0.9 around the feet, at a height of
            // 0.1 plus up to 1.9. The velocity points outward at 0.04 and upward at 0.05 plus up
            // to 0.06. With i % 4 and n = 60, each of the four kinds appears 15 times.
            double a = RNG.method_43058() * Math.PI * 2.0;
            double r = 0.3 + RNG.method_43058() * 0.9;
            double x = p.method_23317() + Math.cos(a) * r;
            double z = p.method_23321() + Math.sin(a) * r;
            double y = p.method_23318() + 0.1 + RNG.method_43058() * 1.9;
            class_2394 fx = switch (i % 4) {
                case 0 -> class_2398.field_11240;
                case 1 -> new class_2390(EMBER, 1.1f);
                case 2 -> new class_2390(RED, 1.3f);
                default -> class_2398.field_11239;
            };
            world.method_8406(fx, x, y, z, Math.cos(a) * 0.04, 0.05 + RNG.method_43058() * 0.06, Math.sin(a) * 0.04);
        }
        for (int i = 0; i < 8; i++) {
            world.method_8406(class_2398.field_11237, p.method_23317() + (RNG.method_43058() - 0.5) * 1.2,
                    p.method_23318() + 0.2 + RNG.method_43058() * 1.6,
                    p.method_23321() + (RNG.method_43058() - 0.5) * 1.2, 0.0, 0.03, 0.0);
        }
    }

    /** One ambient spark near the player: every tick in the air, every other tick on average otherwise. */
    private static void sparks(class_638 world, class_1657 p, String st) {
        boolean air = isAir(st);
        // A bound of 1 always yields 0, so airborne players spark every tick; a bound of 2 yields
        // 0 about half the time.
        if (RNG.method_43048(air ? 1 : 2) != 0) return;
        double a = RNG.method_43058() * Math.PI * 2.0;
        double r = 0.45 + RNG.method_43058() * 0.65;
        double x = p.method_23317() + Math.cos(a) * r;
        double z = p.method_23321() + Math.sin(a) * r;
        double y = p.method_23318() + 0.15 + RNG.method_43058() * 1.9;
        // k spans 10 values split 5/3/1/1: half red, 30% ember, 10% dark red and 10% field_27783.
        int k = RNG.method_43048(10);
        class_2394 fx;
        if (k < 5) {
            fx = new class_2390(RED, 0.55f + RNG.method_43057() * 0.35f);
        } else if (k < 8) {
            fx = new class_2390(EMBER, 0.45f + RNG.method_43057() * 0.3f);
        } else if (k < 9) {
            fx = new class_2390(DARK_RED, 0.8f);
        } else {
            fx = class_2398.field_27783;
        }
        world.method_8406(fx, x, y, z, (RNG.method_43058() - 0.5) * 0.01, 0.012 + RNG.method_43058() * 0.02,
                (RNG.method_43058() - 0.5) * 0.01);
    }

    /** A ring of {@code n} ground particles pushed outward at {@code speed}, plus embers. */
    private static void dust(class_638 world, class_1657 p, int n, double speed) {
        for (int i = 0; i < n; i++) {
            // Angles are spaced evenly at i/n of a full turn, plus up to 0.3 rad of jitter; for n
            // = 14 that is about 0.449 rad apart. Every third particle (i = 0, 3, 6…) uses
            // field_17430, which is 5 of 14. Particles start 0.4 out and move along the unit
            // direction times speed.
            double a = (double) i / n * Math.PI * 2.0 + RNG.method_43058() * 0.3;
            double dx = Math.cos(a);
            double dz = Math.sin(a);
            world.method_8406(i % 3 == 0 ? class_2398.field_17430 : class_2398.field_11204,
                    p.method_23317() + dx * 0.4, p.method_23318() + 0.1, p.method_23321() + dz * 0.4,
                    dx * speed, 0.02 + RNG.method_43058() * 0.03, dz * speed);
        }
        // Integer division: n = 14 gives 4 embers and n = 22 gives 7.
        for (int i = 0; i < n / 3; i++) {
            world.method_8406(new class_2390(EMBER, 0.7f), p.method_23317() + (RNG.method_43058() - 0.5) * 1.0,
                    p.method_23318() + 0.15, p.method_23321() + (RNG.method_43058() - 0.5) * 1.0,
                    (RNG.method_43058() - 0.5) * 0.12, 0.06 + RNG.method_43058() * 0.05,
                    (RNG.method_43058() - 0.5) * 0.12);
        }
    }

    /**
     * Only the edge tracker is cleared here; queued sounds for this id stay, and tick drops them
     * if the player can't be found.
     */
    public static void forget(UUID id) {
        if (id != null) LAST_STATE.remove(id);
    }

    /**
     * Drops the same state that tick drops by itself when no world is loaded.
     */
    public static void clear() {
        LAST_STATE.clear();
        DELAYED_SOUNDS.clear();
    }
}
