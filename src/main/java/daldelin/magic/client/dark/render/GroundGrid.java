package daldelin.magic.client.dark.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_638;

/**
 * Ground heights sampled on the client from block collision shapes on a grid
 * around a center, blended between the previous and current sample.
 */
@Environment(EnvType.CLIENT)
public final class GroundGrid {
    private final int n;
    private final double extent;
    /**
     * Row-major (n+1)x(n+1) vertex heights; index k = j*(n+1)+i. With n=8 that is 81 entries.
     */
    private final float[] hPrev, hCur;
    private boolean seeded;

    public GroundGrid(int n, double extent) {
        this.n = n;
        this.extent = extent;
        this.hPrev = new float[(n + 1) * (n + 1)];
        this.hCur   = new float[(n + 1) * (n + 1)];
    }

    /**
     * Top of the collision shape in the column under (x,z), scanning down from
     * yBase + 1.6 to yBase - 2.5 (covers slabs/stairs). Returns yBase if nothing is found.
     */
    public static double surfaceY(class_638 w, double x, double yBase, double z) {
        class_2338.class_2339 bp = new class_2338.class_2339();
        int xi = class_3532.method_15357(x), zi = class_3532.method_15357(z);
        // Scans top-down so the first non-empty shape is the highest surface; for yBase=64.0 it
        // checks block rows 65 down to 61.
        for (int y = class_3532.method_15357(yBase + 1.6);
             y >= class_3532.method_15357(yBase - 2.5); y--) {
            bp.method_10103(xi, y, zi);
            class_265 shape = w.method_8320(bp).method_26220(w, bp);
            if (shape.method_1110()) continue;
            // Capped at 1.0 so tall shapes such as fences count as a full block top.
            double h = y + Math.min(1.0, shape.method_1105(class_2350.class_2351.field_11052));
            // Skips surfaces above the head allowance; the 0.001 slack lets a full block at
            // exactly yBase+1.6 still count.
            if (h <= yBase + 1.601) return h;
        }
        return yBase;
    }

    /** Resample heights around the center, keeping the previous sample for blending. */
    public void sample(class_243 center) {
        // Without a loaded world the previous samples are left untouched.
        class_638 w = class_310.method_1551().field_1687;
        if (w == null) return;
        // Copies current into previous before overwriting, so heightAt blends from the last sample
        // to this one.
        System.arraycopy(hCur, 0, hPrev, 0, hCur.length);
        for (int j = 0; j <= n; j++)
            for (int i = 0; i <= n; i++) {
                // i/n*2-1 maps 0..n onto -1..1, so vertices span center ± extent; n=4, extent=3
                // gives offsets -3,-1.5,0,1.5,3.
                double dx = ((double) i / n * 2 - 1) * extent, dz = ((double) j / n * 2 - 1) * extent;
                hCur[j * (n + 1) + i] = (float) surfaceY(w, center.field_1352 + dx, center.field_1351, center.field_1350 + dz);
            }
        // On the first sample previous equals current, so blending starts flat instead of rising
        // from zeros.
        if (!seeded) { System.arraycopy(hCur, 0, hPrev, 0, hCur.length); seeded = true; }
    }

    /** True once a sample exists; decals skip drawing until then. */
    public boolean ready() { return seeded; }

    /** Height blended from the previous sample to the current one. */
    private double lerped(int i, int j, float td) {
        int k = j * (n + 1) + i;
        return class_3532.method_16439(td, hPrev[k], hCur[k]);
    }

    /** Bilinear height at (dx,dz) relative to the grid center, between samples. */
    public double heightAt(double dx, double dz, float td) {
        // Maps -extent..extent onto 0..n grid units; dx=0 lands at u=n/2.
        double u = (dx / extent + 1) * 0.5 * n, v = (dz / extent + 1) * 0.5 * n;
        // Cell index clamped to 0..n-1 so i+1 stays in range; points outside the grid reuse the
        // edge cell.
        int i = (int) class_3532.method_15350(Math.floor(u), 0, n - 1), j = (int) class_3532.method_15350(Math.floor(v), 0, n - 1);
        // Fractions clamped to 0..1, so outside the grid the height holds at the edge value
        // instead of extrapolating.
        double fu = class_3532.method_15350(u - i, 0, 1), fv = class_3532.method_15350(v - j, 0, 1);
        double h00 = lerped(i, j, td), h10 = lerped(i + 1, j, td), h01 = lerped(i, j + 1, td), h11 = lerped(i + 1, j + 1, td);
        return (h00 * (1 - fu) + h10 * fu) * (1 - fv) + (h01 * (1 - fu) + h11 * fu) * fv;
    }

    /** Emit a heightmapped square decal of half-size r around center, camera-relative.
     * u spans one frame of a horizontal strip of frames. No-op until sampled. */
    public void decal(class_4588 vc, class_4587.class_4665 e, class_243 center, class_243 cam,
                       double r, double lift, int frame, int frames, float td,
                       float cr, float cg, float cb, float ca) {
        // Radii under 0.05 are skipped as too small to see.
        if (!seeded || r < 0.05) return;
        // At least 4 cells per side, else about one per grid cell; n=16, extent=4, r=2 gives 8.
        int cells = Math.max(4, (int) Math.ceil(n * r / extent));
        for (int j = 0; j < cells; j++) {
            double z0 = ((double) j / cells * 2 - 1) * r, z1 = ((double) (j + 1) / cells * 2 - 1) * r;
            float v0 = (float) j / cells, v1 = (float) (j + 1) / cells;
            for (int i = 0; i < cells; i++) {
                double x0 = ((double) i / cells * 2 - 1) * r, x1 = ((double) (i + 1) / cells * 2 - 1) * r;
                // Frame f of F frames covers u from f/F to (f+1)/F; each cell takes its slice of
                // that range.
                float u0 = (frame + (float) i / cells) / frames, u1 = (frame + (float) (i + 1) / cells) / frames;
                // Made camera-relative to match the camera-relative matrix effects are drawn with.
                class_243 p1 = new class_243(center.field_1352 + x0, heightAt(x0, z0, td) + lift, center.field_1350 + z0).method_1020(cam);
                class_243 p2 = new class_243(center.field_1352 + x1, heightAt(x1, z0, td) + lift, center.field_1350 + z0).method_1020(cam);
                class_243 p3 = new class_243(center.field_1352 + x1, heightAt(x1, z1, td) + lift, center.field_1350 + z1).method_1020(cam);
                class_243 p4 = new class_243(center.field_1352 + x0, heightAt(x0, z1, td) + lift, center.field_1350 + z1).method_1020(cam);
                Meshes.tquad2(vc, e, p1, p2, p3, p4, u0, v0, u1, v1, cr, cg, cb, ca);
            }
        }
    }
}
