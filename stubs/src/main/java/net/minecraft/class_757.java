/*
 * Stand-in for net.minecraft.client.render.GameRenderer (class).
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_757 {
    /** core programs by name ("position", "position_color", "rendertype_eyes", ...), filled by the host as it loads them */
    public static final Map<String, class_5944> PROGRAMS = new HashMap<>();

    private final class_4184 camera = new class_4184();
    private final class_765 lightmapTextureManager = new class_765();
    /** FOV multiplier (sprint, potions) now and at the previous tick */
    public float fovMultiplier = 1.0F;
    public float lastFovMultiplier = 1.0F;

    /** getCamera */
    public class_4184 method_19418() {
        return this.camera;
    }

    /** getLightmapTextureManager */
    public class_765 method_22974() {
        return this.lightmapTextureManager;
    }

    /** getFov(camera, tickDelta, changingFov): 70 unless the FOV may change, then the option times the multiplier */
    private double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        double fov = 70.0;
        if (changingFov) {
            fov = class_310.method_1551().field_1690.method_41808().method_41753();
            fov *= class_3532.method_16439(tickDelta, this.lastFovMultiplier, this.fovMultiplier);
        }
        // Vanilla also changes the value for a dead camera entity or a camera in water or lava.
        return fov;
    }

    /** The frame's field of view, through getFov as the world renderer asks it (host side). */
    public double hostFov(class_4184 camera, float tickDelta) {
        return method_3196(camera, tickDelta, true);
    }

    /** getPositionProgram */
    public static class_5944 method_34539() {
        return PROGRAMS.get("position");
    }

    /** getPositionColorProgram */
    public static class_5944 method_34540() {
        return PROGRAMS.get("position_color");
    }
}
