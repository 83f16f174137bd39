/*
 * Standalone fallback screen that hosts a DeliriumListPanel. show prefers the Oblik panel and
 * opens this screen only when that fails. While open, the screen registers its panel as
 * DeliriumListPanel.open, draws the window texture scaled to whole framebuffer pixels, and
 * converts mouse positions into frame coordinates before forwarding input to the panel.
 */
package daldelin.magic.client.delirium;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Запасной экран списка — когда панель Облика (SpellPanel) открыть нельзя
 * или мода Облика нет. Окно масштабируется на целое число пикселей кадра.
 */
@Environment(EnvType.CLIENT)
public final class DeliriumListScreen extends class_437 {

    private static final class_2960 WINDOW =
            class_2960.method_60655("votivemagicskills", "textures/gui/delirium_window.png");

    private final DeliriumListPanel panel = new DeliriumListPanel();
    /**
     * Recomputed by place on every frame, so a window resize takes effect at once.
     */
    private float scale = 1f, x0, y0;

    private DeliriumListScreen() {
        super(class_2561.method_43470("Не боятся"));
    }

    /**
     * Returns early when the Oblik mod is loaded and tryOpen succeeds; otherwise opens this screen
     * unless one is already current.
     */
    static void show() {
        class_310 mc = class_310.method_1551();
        // с модом Облика список открывается его панелью; экран — только если она не открылась
        if (FabricLoader.getInstance().isModLoaded("votiveoblik") && DeliriumOblikPanel.tryOpen()) return;
        if (!(mc.field_1755 instanceof DeliriumListScreen)) mc.method_1507(new DeliriumListScreen());
    }

    /** Крупно, но не с ноготь: ≤55% высоты экрана, на целое число пикселей кадра. */
    private void place() {
        // px is whole framebuffer pixels per panel pixel. Example: fbH 1080 gives 594/205 = 2.9,
        // floored to 2; with gui scale 2, scale is 1, x0 for fbW 1920 is 820/2 = 410, and y0 is
        // 335/2 = 167.5.
        class_310 mc = class_310.method_1551();
        double gs = mc.method_22683().method_4495();
        int fbW = mc.method_22683().method_4489(), fbH = mc.method_22683().method_4506();
        int px = Math.max(1, (int) Math.floor(fbH * 0.55 / DeliriumListPanel.TH));
        scale = (float) (px / gs);
        x0 = (float) (Math.floorDiv(fbW - DeliriumListPanel.TW * px, 2) / gs);
        y0 = (float) (Math.floorDiv(fbH - DeliriumListPanel.TH * px, 2) / gs);
    }

    /**
     * Inverts the x0,y0 offset and the scale so the panel gets frame coordinates; floor keeps
     * points left of or above the frame negative.
     */
    private int tx(double mx) {
        return (int) Math.floor((mx - x0) / scale);
    }

    private int ty(double my) {
        return (int) Math.floor((my - y0) / scale);
    }

    @Override
    protected void method_25426() {
        DeliriumListPanel.open = panel; // та же приёмка JSON, что и у панели в Облике
    }

    /**
     * Clears open only if it still points to this screen's panel, since another view may have
     * replaced it.
     */
    @Override
    public void method_25432() {
        if (DeliriumListPanel.open == panel) DeliriumListPanel.open = null;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        place();
        ctx.method_51448().method_22903();
        // The offset and scale are applied so that the texture and the panel draw from frame
        // coordinate 0,0.
        ctx.method_51448().method_46416(x0, y0, 0.0F);
        ctx.method_51448().method_22905(scale, scale, 1.0F);
        ctx.method_25290(WINDOW, 0, 0, 0.0F, 0.0F,
                DeliriumListPanel.TW, DeliriumListPanel.TH,
                DeliriumListPanel.TW, DeliriumListPanel.TH);
        String head = DeliriumListPanel.TITLE;
        // The title is centred horizontally at y 17, inside the header band from 13 to 29.
        ctx.method_51433(field_22793, head, (DeliriumListPanel.TW - field_22793.method_1727(head)) / 2, 17,
                DeliriumListPanel.COL_HEAD, false);
        panel.render(ctx, 0, 0, tx(mouseX), ty(mouseY));
        ctx.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int mx = tx(mouseX), my = ty(mouseY);
        // A click outside the frame closes the screen; the edges TW and TH still count as inside.
        if (mx < 0 || my < 0 || mx > DeliriumListPanel.TW || my > DeliriumListPanel.TH) {
            method_25419();
            return true;
        }
        return panel.mouseClicked(mx, my, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // колесо листает по одной строке
        panel.mouseScrolled(verticalAmount);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape goes to the base handling; every other key goes to the panel.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return super.method_25404(keyCode, scanCode, modifiers);
        return panel.keyPressed(keyCode);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return panel.charTyped(chr);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
