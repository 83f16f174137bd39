/*
 * Spawns particles on each client tick around players who are transforming or growing wings. tick
 * walks every player in the world. For a player with active morph progress, emit scatters tinted
 * dust, plus a second particle type near the ground, in a cylinder around them. For wing growth
 * without tentacles, emitWings scatters wing sparks in a band behind the body. In both cases the
 * particle count follows a sine curve that peaks halfway.
 */
package daldelin.magic.client.morph;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.joml.Vector3f;

import daldelin.magic.DaldelinParticles;
import daldelin.magic.client.wings.WingsState;

@Environment(EnvType.CLIENT)
public final class MorphSmoke {
    private MorphSmoke() {}

    /**
     * Built from the shader mist colour so the smoke matches the dissolve tint; 1.6 is the dust
     * scale.
     */
    private static final Vector3f DUST_COLOR = new Vector3f(MorphShaders.mistR(), MorphShaders.mistG(), MorphShaders.mistB());
    private static final class_2390 DUST = new class_2390(DUST_COLOR, 1.6f);

    /**
     * Particles per tick at peak density, reached at progress 0.5.
     */
    private static final int PEAK_PER_TICK = 14;

    private static final double WOLF_SCALE = 1.2;

    /**
     * One shared generator serves both emitters.
     */
    private static final Random RNG = new Random();

    private static final int WING_PEAK_PER_TICK = 14;

    public static void tick(class_638 world) {
        if (world == null) return;
        for (class_1657 player : world.method_18456()) {
            // A partial tick of 1 reads progress at the end of this tick. Negative means no phase
            // or a finished one.
            float t = MorphState.progress(player.method_5667(), 1f);
            if (t >= 0f) {
                emit(world, player, t);
            }
            if (WingsState.growing(player.method_5667()) && !WingsState.tentacles(player.method_5667())) {
                emitWings(world, player, WingsState.extent(player.method_5667(), 1f));
            }
        }
    }

    private static void emitWings(class_638 world, class_1657 player, float extent) {
        // Density is sin(clamped extent × pi). For example, extent 0.5 gives 14 sparks and extent
        // 0.1 gives sin(0.314) × 14 ≈ 4.3, rounded to 4.
        float density = class_3532.method_15374(class_3532.method_15363(extent, 0f, 1f) * 3.1415927f);
        int count = Math.round(WING_PEAK_PER_TICK * density);
        if (count <= 0) return;
        // body yaw in radians
        float yaw = player.field_6283 * 0.017453292f;
        // (sx, sz) is the facing direction for this yaw, and (rx, rz) is perpendicular to it.
        // Subtracting s × back places sparks behind the body.
        double sx = -Math.sin(yaw);
        double sz = Math.cos(yaw);
        double rx = Math.cos(yaw);
        double rz = Math.sin(yaw);
        for (int i = 0; i < count; i++) {
            // side spans -1.5..1.5 blocks across the back, up spans 1.0..1.9 blocks, and back
            // spans 0.15..0.5 blocks.
            double side = (RNG.nextDouble() - 0.5) * 3.0;
            double up = 1.0 + RNG.nextDouble() * 0.9;
            double back = 0.15 + RNG.nextDouble() * 0.35;
            double x = player.method_23317() + rx * side - sx * back;
            double y = player.method_23318() + up;
            double z = player.method_23321() + rz * side - sz * back;
            // Horizontal velocity grows with side, so sparks drift outward from the centre while
            // rising slowly.
            world.method_8406(DaldelinParticles.WING_SPARK, x, y, z,
                    rx * side * 0.015, 0.015 + RNG.nextDouble() * 0.02, rz * side * 0.015);
        }
    }

    private static void emit(class_638 world, class_1657 player, float t) {
        // Example: t 0.5 gives 14 particles and t 0.05 gives sin(0.157) × 14 ≈ 2.2, so 2.
        float density = class_3532.method_15374(t * 3.1415927f);
        int count = Math.round(PEAK_PER_TICK * density);
        if (count <= 0) return;
        double cx = player.method_23317();
        double cy = player.method_23318();
        double cz = player.method_23321();
        for (int i = 0; i < count; i++) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            // Radius ranges over 0.3..1.2 blocks and height over 0..1.68 blocks once WOLF_SCALE is
            // applied.
            double radius = (0.25 + RNG.nextDouble() * 0.75) * WOLF_SCALE;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            double y = cy + RNG.nextDouble() * 1.4 * WOLF_SCALE;
            world.method_8406(DUST, x, y, z,
                    (RNG.nextDouble() - 0.5) * 0.02,
                    0.01 + RNG.nextDouble() * 0.03,
                    (RNG.nextDouble() - 0.5) * 0.02);
            // Every fourth iteration adds one particle near the feet at the same x and z; 14
            // iterations give 4 of them, at i = 0, 4, 8 and 12.
            if (i % 4 == 0) {
                world.method_8406(class_2398.field_11251, x, cy + RNG.nextDouble() * 0.35, z,
                        0.0, 0.015 + RNG.nextDouble() * 0.02, 0.0);
            }
        }
    }
}
