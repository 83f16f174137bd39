/*
 * Stand-in for net.minecraft.client.option.GameOptions (class): the key bindings, view and sound settings
 * the mod reads and sets.
 */
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";

    /** forwardKey */
    public final class_304 field_1894 = new class_304("key.forward", class_3675.class_307.field_1668, GLFW.GLFW_KEY_W, MOVEMENT);
    /** leftKey */
    public final class_304 field_1913 = new class_304("key.left", class_3675.class_307.field_1668, GLFW.GLFW_KEY_A, MOVEMENT);
    /** backKey */
    public final class_304 field_1881 = new class_304("key.back", class_3675.class_307.field_1668, GLFW.GLFW_KEY_S, MOVEMENT);
    /** rightKey */
    public final class_304 field_1849 = new class_304("key.right", class_3675.class_307.field_1668, GLFW.GLFW_KEY_D, MOVEMENT);
    /** jumpKey */
    public final class_304 field_1903 = new class_304("key.jump", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SPACE, MOVEMENT);
    /** sneakKey */
    public final class_304 field_1832 = new class_304("key.sneak", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    /** sprintKey */
    public final class_304 field_1867 = new class_304("key.sprint", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    /*
     * attackKey and useKey are the mouse buttons 0 and 1 (InputUtil.Type.MOUSE in vanilla); the stand-in
     * InputUtil.Type has only KEYSYM, whose codes 0 and 1 are no keyboard key, so they stand for the buttons.
     */
    /** attackKey */
    public final class_304 field_1886 = new class_304("key.attack", mouseType(), 0, GAMEPLAY);
    /** useKey */
    public final class_304 field_1904 = new class_304("key.use", mouseType(), 1, GAMEPLAY);
    /** hudHidden */
    public boolean field_1842;
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Integer> fov = new class_7172<>("options.fov", 70, v -> v >= 30 && v <= 110);
    private final Map<class_3419, class_7172<Double>> soundVolumes = new EnumMap<>(class_3419.class);

    /** InputUtil.Type.MOUSE where the stand-in has it, else KEYSYM. */
    private static class_3675.class_307 mouseType() {
        for (class_3675.class_307 t : class_3675.class_307.values()) if (t.name().equals("field_1672")) return t;
        return class_3675.class_307.field_1668;
    }

    public class_315() {
        for (class_3419 c : class_3419.values()) {
            soundVolumes.put(c, new class_7172<>("soundCategory." + c.method_14840(), 1.0, v -> v >= 0.0 && v <= 1.0));
        }
    }

    /** getPerspective */
    public class_5498 method_31044() {
        return perspective;
    }

    /** setPerspective */
    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** getFov */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    /** getSoundVolumeOption */
    public class_7172<Double> method_45578(class_3419 category) {
        return soundVolumes.get(category);
    }

    /** getSoundVolume */
    public float method_1630(class_3419 category) {
        return method_45578(category).method_41753().floatValue();
    }
}
