/*
 * Stand-in for net.minecraft.client.gui.screen.Screen (abstract class): title, client, size and text
 * renderer set on init; Escape closes it; the background is the in-game blur and darkening.
 */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    private static final class_2960 INWORLD_MENU_BACKGROUND_TEXTURE =
            class_2960.method_60654("textures/gui/inworld_menu_background.png");
    private static final class_2960 MENU_BACKGROUND_TEXTURE =
            class_2960.method_60654("textures/gui/menu_background.png");

    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height): called when the screen is set */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** removed: the screen was replaced or closed */
    public void method_25432() {
    }

    /** render: the background, then the screen's own drawing (in overrides) */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the background is drawn here; the game's Screen.render also draws the drawables the
        // screen added during init.
        boolean inWorld = field_22787 != null && field_22787.field_1687 != null;
        if (!inWorld) context.record("panorama", delta);
        context.record("blur", delta);
        context.method_25290(inWorld ? INWORLD_MENU_BACKGROUND_TEXTURE : MENU_BACKGROUND_TEXTURE,
                0, 0, 0.0F, 0.0F, field_22789, field_22790, 32, 32);
    }

    /** keyPressed: Escape closes the screen */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        // Every key but Escape is left unhandled here; the game's Screen also moves focus on Tab
        // and the arrow keys and passes keys to the focused child.
        return false;
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }
}
