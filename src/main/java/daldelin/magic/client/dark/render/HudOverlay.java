/*
 * Draws a screen overlay from DarkClient state. Shadow-view and merged each add a full-screen tint
 * plus an edge vignette, sunk adds a gradient over the lower half, and a dotted ring around the
 * crosshair shows charge or intercept progress. Nothing is drawn without a player or when
 * field_1842 is set. Everything is skipped once the last state update is 3000 ms old or older.
 */
package daldelin.magic.client.dark.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

import daldelin.magic.client.dark.DarkClient;

/**
 * Screen overlay: tints while shadow-view, merged or sunk are active, and a
 * charge/intercept progress ring around the crosshair.
 */
@Environment(EnvType.CLIENT)
public final class HudOverlay {

    private HudOverlay() {}

    public static void render(class_332 ctx, float td) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        DarkClient m = DarkClient.get();
        int W = ctx.method_51421(), H = ctx.method_51443();
        int cx = W / 2, cy = H / 2;
        long now = System.currentTimeMillis();
        boolean live = now - m.lastStateMs < 3000;   // HUD vanishes if the state feed lapses

        // shadow-view / merged edge vignette
        if (live && m.shadowView) {
            ctx.method_25294(0, 0, W, H, 0x40201040);
            vignette(ctx, W, H, 0xA0060310);
        }
        if (live && m.merged) {
            ctx.method_25294(0, 0, W, H, 0x30100820);
            vignette(ctx, W, H, 0xC0040208);
        }
        if (live && m.sunk) {
            ctx.method_25296(0, H / 2, W, H, 0x00000000, 0xE0050208);   // submerged fog
        }

        // charge / intercept progress ring
        if (!live) return;
        float ring = 0f;
        int col = 0xFFB072FF;
        if (m.chargeMode == 1) { ring = m.chargeK; col = m.hand != 0 ? 0xFFFF8AD0 : 0xFFB072FF; }
        // This check comes after the charge check, so intercept progress replaces charge progress
        // and its color whenever both are set.
        if (m.interceptProg > 0f) { ring = m.interceptProg; col = 0xFFFF6F7F; }
        if (ring > 0f) {
            int segs = 24;
            // ring is treated as a fraction of a full circle. For example, ring 0.5 draws dots for
            // i below 12, which is 12 of the 24 dots. The dots start at the top (-π/2) and,
            // because screen y grows downward, run clockwise at a radius of 14 px, each a 2×2
            // square.
            for (int i = 0; i < segs * ring; i++) {
                double a = -Math.PI / 2 + i * Math.PI * 2 / segs;
                int x = (int) Math.round(cx + Math.cos(a) * 14), y = (int) Math.round(cy + Math.sin(a) * 14);
                ctx.method_25294(x - 1, y - 1, x + 1, y + 1, col);
            }
        }
    }

    private static void vignette(class_332 ctx, int W, int H, int edge) {
        // The edge band is one fifth of the shorter screen side.
        int band = Math.min(W, H) / 5;
        ctx.method_25296(0, 0, W, band, edge, 0x00000000);
        ctx.method_25296(0, H - band, W, H, 0x00000000, edge);
        ctx.method_25296(0, 0, band, H, edge, 0x00000000);
        for (int i = 0; i < 6; i++) {
            // The top byte of edge is used as alpha, and each of the six strips fades from the
            // edge inward. For an alpha of 160, strip 0 gets 160*6/6/6 = 26 and strip 5 gets
            // 160*1/6/6 = 4.
            int a = ((edge >>> 24) * (6 - i) / 6) / 6;
            int c = (a << 24) | (edge & 0x00FFFFFF);
            ctx.method_25294(i * band / 6, 0, (i + 1) * band / 6, H, c);
            ctx.method_25294(W - (i + 1) * band / 6, 0, W - i * band / 6, H, c);
        }
    }
}
