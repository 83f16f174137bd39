/*
 * Builds textured quads for fire effects from a FireRenderer.Ctx, passing four corners and a slice
 * of a horizontal texture strip to Meshes.tquad2 on the given vertex consumer. Positions are made
 * camera-relative by subtracting ctx.cam first, and the u range selects column frame out of frames
 * equal-width columns. billboardFrame faces the camera fully, groundDecalFrame lies flat in XZ,
 * tongue turns only around Y toward the camera, and tongueFixed keeps a caller-given yaw.
 */
package daldelin.magic.client.fire.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4588;

import daldelin.magic.client.dark.render.Meshes;

/**
 * Billboard/şerit mesh yardımcıları: animasyon karesi + alfa.
 * Sağ/üst vektörleri kamera kuaterniyonundandır.
 */
@Environment(EnvType.CLIENT)
public final class FireMeshes {
    private FireMeshes() {}

    /** Kameraya dönük billboard; dokudan tek kare seçilir. */
    public static void billboardFrame(class_4588 cons, FireRenderer.Ctx ctx, class_243 world,
                                      float size, int frame, int frames) {
        // Vertices are emitted relative to the camera, so the world position is shifted by ctx.cam
        // before corners are built.
        class_243 p = world.method_1020(ctx.cam);
        class_243 r = ctx.camRight.method_1021(size * 0.5);
        class_243 u = ctx.camUp.method_1021(size * 0.5);
        // frames must be positive; frame 2 of 8 maps to u from 0.25 to 0.375.
        float u0 = (float) frame / frames, u1 = (float) (frame + 1) / frames;
        // Corners are p ± half the size along the camera's right and up axes, so the quad always
        // faces the viewer.
        class_243 c00 = p.method_1020(r).method_1020(u), c10 = p.method_1019(r).method_1020(u);
        class_243 c11 = p.method_1019(r).method_1019(u), c01 = p.method_1020(r).method_1019(u);
        // corner sırası: sol-alt, sağ-alt, sağ-üst, sol-üst
        Meshes.tquad2(cons, ctx.e, c00, c10, c11, c01,
                u0, 1f, u1, 0f, 1f, 1f, 1f, 1f);
    }

    /** Yere paralel yatay decal. */
    public static void groundDecalFrame(class_4588 cons, FireRenderer.Ctx ctx, class_243 world,
                                        float size, int frame, int frames) {
        class_243 p = world.method_1020(ctx.cam);
        double h = size * 0.5;
        float u0 = (float) frame / frames, u1 = (float) (frame + 1) / frames;
        // Corners are ±h in X and Z at the same height; the V pair is passed in the opposite order
        // from billboardFrame.
        Meshes.tquad2(cons, ctx.e,
                p.method_1031(-h, 0, -h), p.method_1031(h, 0, -h),
                p.method_1031(h, 0, h), p.method_1031(-h, 0, h),
                u0, 0f, u1, 1f, 1f, 1f, 1f, 1f);
    }

    /** Dikey, yere sabit, yatayda kameraya dönen alev dili; aspect=genişlik:yükseklik. */
    public static void tongue(class_4588 cons, FireRenderer.Ctx ctx, class_243 ground,
                              float height, float aspect, int frame, int frames, float alpha) {
        class_243 p = ground.method_1020(ctx.cam);
        // Kameraya doğru yatay yön.
        class_243 toCam = new class_243(-p.field_1352, 0, -p.field_1350);
        // When the camera is almost straight above or below the base, this direction has near-zero
        // length and cannot be normalized, so +Z is used instead.
        if (toCam.method_1027() < 1.0E-6) toCam = new class_243(0, 0, 1);
        toCam = toCam.method_1029();
        // Rotating toCam by 90° in XZ gives the width axis; half width is height·aspect/2, e.g.
        // height 2 and aspect 0.75 give 0.75.
        class_243 right = new class_243(-toCam.field_1350, 0, toCam.field_1352)
                .method_1021(height * aspect * 0.5);
        // The quad grows straight up from ground by height, so its base stays anchored on the
        // ground point.
        class_243 up = new class_243(0, height, 0);
        float u0 = (float) frame / frames, u1 = (float) (frame + 1) / frames;
        Meshes.tquad2(cons, ctx.e,
                p.method_1020(right), p.method_1019(right),
                p.method_1019(right).method_1019(up), p.method_1020(right).method_1019(up),
                u0, 1f, u1, 0f, 1f, 1f, 1f, alpha);
    }

    /** Sabit yönlü (yaw) alev dili: genişlik dirYaw'a göre yatay, Y dikey. */
    public static void tongueFixed(class_4588 cons, FireRenderer.Ctx ctx, class_243 ground,
                                   double dirYaw, float height, float aspect,
                                   int frame, int frames, float alpha) {
        class_243 p = ground.method_1020(ctx.cam);
        // Width axis for the fixed yaw: yaw 0 points along +X and yaw π/2 along −Z; the height and
        // UV layout match tongue.
        class_243 right = new class_243(Math.cos(dirYaw), 0, -Math.sin(dirYaw))
                .method_1021(height * aspect * 0.5);
        class_243 up = new class_243(0, height, 0);
        float u0 = (float) frame / frames, u1 = (float) (frame + 1) / frames;
        Meshes.tquad2(cons, ctx.e,
                p.method_1020(right), p.method_1019(right),
                p.method_1019(right).method_1019(up), p.method_1020(right).method_1019(up),
                u0, 1f, u1, 0f, 1f, 1f, 1f, alpha);
    }
}
