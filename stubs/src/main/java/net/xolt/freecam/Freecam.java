/*
 * Stand-in for the Freecam mod's main class (net.xolt.freecam.Freecam), loadable only when the run names the
 * "freecam" stand-in mod: toggle() detaches the camera from the player into a free camera entity that the
 * movement keys fly (half a block a tick, turned as the player looks), while the player's body gets no input.
 */
package net.xolt.freecam;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_746;

public final class Freecam {
    private static final double SPEED = 0.5;
    private static class_1297 camera;
    private static boolean ticking;

    private Freecam() {}

    public static boolean isEnabled() { return camera != null; }

    /** isPlayerControlEnabled: the stand-in has no mode that hands the keys back to the player */
    public static boolean isPlayerControlEnabled() { return false; }

    /** toggle: on, the camera leaves the player where its eyes are; off, it is the player again */
    public static void toggle() {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (camera != null || player == null) {
            camera = null;
            mc.field_1719 = player;
            return;
        }
        if (!ticking) {
            ticking = true;
            ClientTickEvents.END_CLIENT_TICK.register(Freecam::tick);
        }
        camera = new class_1297(class_1299.field_6097, player.method_37908()) {};
        camera.method_5814(player.method_23317(), player.method_23318() + player.method_5751() - camera.method_5751(),
                player.method_23321());
        camera.method_36456(player.method_36454());
        camera.method_36457(player.method_36455());
        camera.resetPosition();
        mc.field_1719 = camera;
    }

    private static void tick(class_310 mc) {
        if (camera == null) return;
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1719 != camera) {
            camera = null;
            return;
        }
        camera.resetPosition();
        camera.method_36456(player.method_36454());
        camera.method_36457(player.method_36455());
        class_315 keys = mc.field_1690;
        double forward = axis(keys.field_1894, keys.field_1881), left = axis(keys.field_1913, keys.field_1849);
        double up = axis(keys.field_1903, keys.field_1832);
        double yaw = Math.toRadians(camera.method_36454());
        double dx = left * Math.cos(yaw) - forward * Math.sin(yaw), dz = forward * Math.cos(yaw) + left * Math.sin(yaw);
        camera.method_5814(camera.method_23317() + dx * SPEED, camera.method_23318() + up * SPEED,
                camera.method_23321() + dz * SPEED);
    }

    private static double axis(class_304 positive, class_304 negative) {
        return (positive.method_1434() ? 1 : 0) - (negative.method_1434() ? 1 : 0);
    }
}
