/*
 * Stand-in for net.minecraft.client.option.KeyBinding (class): a translation key, a category, the bound key,
 * the pressed state and the count of presses not yet consumed.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_306 defaultKey;
    private final String category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
        this.defaultKey = this.boundKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** isPressed */
    public boolean method_1434() {
        return pressed;
    }

    /** wasPressed: consumes one press */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** onKeyPressed: a press of this key counts for every binding on it */
    public static void method_1420(class_3675.class_306 key) {
        // Vanilla maps each key to one binding, so there only that binding's count and state
        // change; here every match does.
        for (class_304 b : bindings()) if (b.boundKey.equals(key)) b.timesPressed++;
    }

    /** setKeyPressed: the key's state goes to every binding on it */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 b : bindings()) if (b.boundKey.equals(key)) b.method_23481(pressed);
    }

    /** The key this binding is bound to (host side). */
    public class_3675.class_306 boundKey() { return boundKey; }

    /** unpressAll */
    public static void method_1437() {
        for (class_304 b : bindings()) b.reset();
    }

    private void reset() {
        timesPressed = 0;
        method_23481(false);
    }

    private static List<class_304> bindings() {
        synchronized (ALL) {
            return List.copyOf(ALL);
        }
    }

    @Override
    public String toString() {
        return "KeyBinding[" + translationKey + " (" + category + ") = " + boundKey
                + (boundKey.equals(defaultKey) ? "" : ", default " + defaultKey) + (pressed ? ", pressed" : "") + "]";
    }
}
