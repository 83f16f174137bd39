/*
 * Stand-in for net.minecraft.client.util.InputUtil and its Key and Type (class). Key states come from a set
 * the host keeps up to date (in place of GLFW's).
 */
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    private static final Set<Integer> DOWN = new HashSet<>();

    /** isKeyPressed(window, keyCode) */
    public static boolean method_15987(long handle, int code) {
        // The window handle is ignored here, unlike the game's InputUtil, which asks GLFW for the
        // key's state in that window.
        synchronized (DOWN) {
            return DOWN.contains(code);
        }
    }

    /** Host side: a key went down or up. */
    public static void setKeyDown(int code, boolean down) {
        synchronized (DOWN) {
            if (down) DOWN.add(code);
            else DOWN.remove(code);
        }
    }

    /** InputUtil.Key: a key code of a type */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        private class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        /** getCode */
        public int method_1444() {
            return code;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_306 k && k.type == type && k.code == code;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + code;
        }

        @Override
        public String toString() {
            return type + ":" + code;
        }
    }

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM */
        field_1668;

        /** createFromCode */
        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }
}
