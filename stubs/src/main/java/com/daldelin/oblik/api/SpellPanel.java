/*
 * Stand-in for Votive Oblik's SpellPanel (interface): a tab's content in Oblik's window, drawn at an offset
 * and given the window's clicks, scrolls and keys.
 */
package com.daldelin.oblik.api;

import net.minecraft.class_332;

public interface SpellPanel {
    String title();

    void render(class_332 ctx, int x, int y, int mouseX, int mouseY);

    default boolean mouseClicked(int mouseX, int mouseY, int button) {
        return false;
    }

    default boolean mouseScrolled(int mouseX, int mouseY, double amount) {
        return false;
    }

    default boolean keyPressed(int keyCode) {
        return false;
    }

    default boolean charTyped(char chr) {
        return false;
    }

    /** The panel was closed or replaced. */
    default void closed() {
    }
}
