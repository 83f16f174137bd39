/*
 * Stand-in for Fabric API's KeyBindingHelper (final class of static helpers): keeps the mod key bindings in
 * registration order.
 */
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    /** Registers a key binding; the same binding or a second binding with its translation key is refused. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        synchronized (BINDINGS) {
            for (class_304 existing : BINDINGS) {
                if (existing == keyBinding) {
                    throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding.method_1431());
                }
                if (existing.method_1431().equals(keyBinding.method_1431())) {
                    throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: "
                            + keyBinding.method_1431() + "!");
                }
            }
            BINDINGS.add(keyBinding);
        }
        return keyBinding;
    }

    /** The registered bindings, in order (host side). */
    public static List<class_304> registered() {
        synchronized (BINDINGS) {
            return List.copyOf(BINDINGS);
        }
    }
}
