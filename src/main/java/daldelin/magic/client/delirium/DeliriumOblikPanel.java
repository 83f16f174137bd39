/*
 * Shows a DeliriumListPanel as a SpellPanel tab in the Oblik window. tryOpen creates one and
 * registers its inner panel as DeliriumListPanel.open, closed unregisters it, and every other
 * method forwards to the panel with the coordinates it receives.
 */
package daldelin.magic.client.delirium;

import com.daldelin.oblik.api.SpellPanel;
import com.daldelin.oblik.api.SpellPanels;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Панель списка — содержимое вкладки окна Облика. Логика и отрисовка — в
 * {@link DeliriumListPanel}, здесь только врезка и проводка кликов/клавиш.
 */
@Environment(EnvType.CLIENT)
final class DeliriumOblikPanel implements SpellPanel {

    private final DeliriumListPanel panel = new DeliriumListPanel();

    private DeliriumOblikPanel() {}

    /** {@code false} — панель Облика сейчас открыть нельзя. */
    static boolean tryOpen() {
        if (!SpellPanels.canOpen()) return false;
        if (SpellPanels.current() instanceof DeliriumOblikPanel) return true;
        DeliriumOblikPanel p = new DeliriumOblikPanel();
        SpellPanels.open(p);
        DeliriumListPanel.open = p.panel;
        return true;
    }

    @Override
    public String title() {
        return DeliriumListPanel.TITLE;
    }

    @Override
    public void render(class_332 ctx, int x, int y, int mouseX, int mouseY) {
        panel.render(ctx, x, y, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        return panel.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Mouse position is ignored and scrolling is always reported as handled.
     */
    @Override
    public boolean mouseScrolled(int mouseX, int mouseY, double amount) {
        panel.mouseScrolled(amount);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        return panel.keyPressed(keyCode);
    }

    @Override
    public boolean charTyped(char chr) {
        return panel.charTyped(chr);
    }

    @Override
    public void closed() {
        // Clears open only if it still points to this panel's list.
        if (DeliriumListPanel.open == panel) DeliriumListPanel.open = null;
    }
}
