/*
 * Stand-in for Votive Oblik's spell window (its screen): shows the open SpellPanel under its title each frame,
 * at an offset, and gives the panel the window's clicks, scrolls, keys and typed characters with the mouse
 * relative to the panel's corner; Esc closes the window, and with it the panel.
 */
package com.daldelin.oblik;

import org.lwjgl.glfw.GLFW;

import com.daldelin.oblik.api.SpellPanel;
import com.daldelin.oblik.api.SpellPanels;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class SpellWindow extends class_437 {
    static final int WIDTH = 160, HEIGHT = 226, PANEL_X = 10, PANEL_Y = 17;

    public SpellWindow() {
        super(class_2561.method_43470("Oblik"));
    }

    private int panelX() {
        return (field_22789 - WIDTH) / 2 + PANEL_X;
    }

    private int panelY() {
        return (field_22790 - HEIGHT) / 2 + PANEL_Y;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        SpellPanel panel = SpellPanels.current();
        if (panel == null) return;
        int x = panelX() - PANEL_X, y = panelY() - PANEL_Y;
        ctx.method_25294(x, y, x + WIDTH, y + HEIGHT, 0xE0140F0A);
        ctx.method_51433(field_22793, panel.title(), x + 6, y + 5, 0xFFE0D0B0, false);
        panel.render(ctx, panelX(), panelY(), mouseX - panelX(), mouseY - panelY());
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        SpellPanel panel = SpellPanels.current();
        return panel != null && panel.mouseClicked((int) mouseX - panelX(), (int) mouseY - panelY(), button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        SpellPanel panel = SpellPanels.current();
        return panel != null && panel.mouseScrolled((int) mouseX - panelX(), (int) mouseY - panelY(), verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        SpellPanel panel = SpellPanels.current();
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || panel == null) return super.method_25404(keyCode, scanCode, modifiers);
        return panel.keyPressed(keyCode);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        SpellPanel panel = SpellPanels.current();
        return panel != null && panel.charTyped(chr);
    }

    /** The window closed or was replaced: so is its panel. */
    @Override
    public void method_25432() {
        SpellPanels.close();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
