/*
 * Stand-in for Votive Oblik's SpellPanels (final class of static helpers): the one open panel of Oblik's window.
 * It can open while in a world with no other screen up; opening a panel shows it in Oblik's window.
 */
package com.daldelin.oblik.api;

import com.daldelin.oblik.SpellWindow;

import net.minecraft.class_310;

public final class SpellPanels {
    private static SpellPanel current;

    private SpellPanels() {
    }

    public static synchronized boolean canOpen() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && mc.field_1687 != null && (mc.field_1755 == null || mc.field_1755 instanceof SpellWindow);
    }

    /** The open panel, or null. */
    public static synchronized SpellPanel current() {
        return current;
    }

    /** Opens a panel; the one open before is closed. */
    public static void open(SpellPanel panel) {
        SpellPanel previous;
        synchronized (SpellPanels.class) {
            previous = current;
            current = panel;
        }
        if (previous != null && previous != panel) previous.closed();
        class_310 mc = class_310.method_1551();
        if (!(mc.field_1755 instanceof SpellWindow)) mc.method_1507(new SpellWindow());
    }

    /** Closes the open panel (host side, as closing Oblik's window does). */
    public static void close() {
        SpellPanel previous;
        synchronized (SpellPanels.class) {
            previous = current;
            current = null;
        }
        if (previous != null) previous.closed();
    }
}
