/*
 * Emits textured, colored vertices for effect geometry through one routine, vert, which transforms
 * each position by the matrix entry and passes its normal. tquad writes a four-vertex quad with a
 * computed face normal, and tquad2 adds the reversed winding. billboard, decal, ribbon and
 * ribbonSides work out the corner positions and u coordinates and feed them through these. chaikin
 * smooths point lists of the kind the ribbon helpers take. In the frame-strip helpers, frame k of
 * frames maps u to the range k/frames to (k+1)/frames.
 */
package daldelin.magic.client.dark.render;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Matrix4f;

/**
 * Vertex-emit helpers for quads, billboards, decals and ribbons.
 */
@Environment(EnvType.CLIENT)
public final class Meshes {

    /**
     * Passed as the light value for every vertex vert emits, so lighting is the same everywhere.
     */
    public static final int FULL = 15728880;

    private Meshes() {}

    public static void vert(class_4588 vc, class_4587.class_4665 e,
                             double x, double y, double z, float u, float v,
                             float r, float g, float b, float a,
                             float nx, float ny, float nz) {
        // The position is transformed by the entry's matrix here, so callers pass camera-relative
        // coordinates before any matrix is applied.
        Matrix4f m = e.method_23761();
        vc.method_22918(m, (float) x, (float) y, (float) z)
          .method_22915(r, g, b, a)
          .method_22913(u, v)
          .method_22922(class_4608.field_21444)
          .method_60803(FULL)
          .method_60831(e, nx, ny, nz);
    }

    /**
     * One quad p1..p4 sharing the face normal (p2-p1)×(p3-p1), or straight up
     * when the quad is degenerate.
     */
    public static void tquad(class_4588 vc, class_4587.class_4665 e,
                              class_243 p1, class_243 p2, class_243 p3, class_243 p4,
                              float u0, float v0, float u1, float v1,
                              float r, float g, float b, float a) {
        // The face normal is the cross product of the first two edges. Collinear or coincident
        // points, such as p1 equal to p2, give a squared length under 1e-9, and the normal then
        // falls back to straight up.
        class_243 n = p2.method_1020(p1).method_1036(p3.method_1020(p1));
        if (n.method_1027() < 1.0e-9) n = new class_243(0, 1, 0);
        n = n.method_1029();
        vert(vc, e, p1.field_1352, p1.field_1351, p1.field_1350, u0, v0, r, g, b, a, (float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
        vert(vc, e, p2.field_1352, p2.field_1351, p2.field_1350, u1, v0, r, g, b, a, (float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
        vert(vc, e, p3.field_1352, p3.field_1351, p3.field_1350, u1, v1, r, g, b, a, (float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
        vert(vc, e, p4.field_1352, p4.field_1351, p4.field_1350, u0, v1, r, g, b, a, (float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
    }

    /** Same quad drawn with both windings so it is visible from either side. */
    public static void tquad2(class_4588 vc, class_4587.class_4665 e,
                               class_243 p1, class_243 p2, class_243 p3, class_243 p4,
                               float u0, float v0, float u1, float v1,
                               float r, float g, float b, float a) {
        tquad(vc, e, p1, p2, p3, p4, u0, v0, u1, v1, r, g, b, a);
        // The points are passed in reverse with v0 and v1 swapped, so each corner keeps its own
        // texture coordinate. The reversed winding also gives the opposite face normal.
        tquad(vc, e, p4, p3, p2, p1, u0, v1, u1, v0, r, g, b, a);
    }

    /** Billboard quad centered on c, spanned by the given right/up vectors. */
    public static void billboard(class_4588 vc, class_4587.class_4665 e,
                                  class_243 c, class_243 right, class_243 up,
                                  double w, double h, int frame, int frames, float r, float g, float b, float a) {
        class_243 R = right.method_1021(w * 0.5);
        class_243 U = up.method_1021(h * 0.5);
        // Picks one frame of a horizontal strip; frame 2 of 4 gives u from 0.5 to 0.75.
        float u0 = (float) frame / frames, u1 = (float) (frame + 1) / frames;
        // Corners go from c-R+U clockwise to c-R-U, so v runs from 0 along the up side to 1 along
        // the down side.
        tquad(vc, e,
                c.method_1020(R).method_1019(U), c.method_1019(R).method_1019(U), c.method_1019(R).method_1020(U), c.method_1020(R).method_1020(U),
                u0, 0, u1, 1, r, g, b, a);
    }

    /** Ground-aligned decal rect (rx, rz half-extents) rotated by yaw about world Y. */
    public static void decal(class_4588 vc, class_4587.class_4665 e,
                              class_243 c, double rx, double rz, double yaw,
                              int frame, int frames, float r, float g, float b, float a) {
        // Rotates the half-extent axes about Y. With yaw 0, ax is (rx,0,0) and az is (0,0,rz);
        // with yaw π/2, ax points along +Z and az along -X.
        double cy = Math.cos(yaw), sy = Math.sin(yaw);
        class_243 ax = new class_243(cy * rx, 0, sy * rx);
        class_243 az = new class_243(-sy * rz, 0, cy * rz);
        float u0 = (float) frame / frames, u1 = (float) (frame + 1) / frames;
        class_243 p1 = c.method_1020(ax).method_1020(az);
        class_243 p2 = c.method_1019(ax).method_1020(az);
        class_243 p3 = c.method_1019(ax).method_1019(az);
        class_243 p4 = c.method_1020(ax).method_1019(az);
        // both windings so the decal shows from above and below
        tquad2(vc, e, p1, p2, p3, p4, u0, 0, u1, 1, r, g, b, a);
    }

    /**
     * Chaikin corner-cutting subdivision — turns a low-poly polyline into a
     * smoother curve. Each pass roughly doubles the points.
     */
    public static List<class_243> chaikin(List<class_243> pts, boolean closed, int it) {
        List<class_243> cur = pts;
        for (int k = 0; k < it; k++) {
            // A list with fewer than three points is returned as is. With it at 0 or a short
            // input, the result is the caller's own list, not a copy.
            if (cur.size() < 3) return cur;
            List<class_243> out = new ArrayList<>(cur.size() * 2);
            int n = cur.size();
            // Each segment adds its 1/4 and 3/4 points. An open curve also keeps both endpoints,
            // so n points become 2n either way; for example, an open 3-point line gives 6.
            if (!closed) out.add(cur.get(0));
            for (int i = 0; i < n - 1; i++) {
                class_243 a = cur.get(i), b = cur.get(i + 1);
                out.add(a.method_35590(b, 0.25)); out.add(a.method_35590(b, 0.75));
            }
            if (closed) {
                class_243 a = cur.get(n - 1), b = cur.get(0);
                out.add(a.method_35590(b, 0.25)); out.add(a.method_35590(b, 0.75));
            } else out.add(cur.get(n - 1));
            cur = out;
        }
        return cur;
    }

    /**
     * Constant-width ribbon along pts; its width runs perpendicular to both the
     * tangent and the shared `side` vector. u runs along length × uPerM + uOff;
     * drawn with both windings.
     */
    public static void ribbon(class_4588 vc, class_4587.class_4665 e,
                               List<class_243> pts, class_243 side, double w,
                               float uPerM, float uOff, boolean closed,
                               float r, float g, float b, float a) {
        if (pts.size() < 2) return;
        // A closed ribbon copies the list and appends the first point so the last segment joins
        // back. An open ribbon reads the caller's list without changing it.
        List<class_243> P = closed ? new ArrayList<>(pts) : pts;
        if (closed) P.add(pts.get(0));
        int m = P.size();
        class_243[] L = new class_243[m], Rv = new class_243[m];
        float[] U = new float[m];
        double acc = 0;
        for (int i = 0; i < m; i++) {
            class_243 p = P.get(i);
            // The tangent is a central difference, one-sided at the first and last points, so the
            // width direction is smoothed across each joint.
            class_243 prev = P.get(Math.max(0, i - 1)), next = P.get(Math.min(m - 1, i + 1));
            class_243 t = next.method_1020(prev);
            if (t.method_1027() < 1e-10) t = new class_243(0, 1, 0);
            t = t.method_1029();
            // The width direction is perpendicular to both the tangent and side. Where the tangent
            // is parallel to side, the cross product vanishes and width falls back to world up.
            class_243 nrm = t.method_1036(side);
            if (nrm.method_1027() < 1e-8) nrm = new class_243(0, 1, 0);
            nrm = nrm.method_1029().method_1021(w * 0.5);
            L[i] = p.method_1019(nrm); Rv[i] = p.method_1020(nrm);
            // U follows the arc length walked so far. With uPerM 0.5, uOff 0 and segments of 2 and
            // 4, U is 0, 1 and 3.
            if (i > 0) acc += p.method_1022(P.get(i - 1));
            U[i] = (float) (acc * uPerM) + uOff;
        }
        for (int i = 0; i < m - 1; i++)
            tquad2(vc, e, L[i], L[i + 1], Rv[i + 1], Rv[i], U[i], 0, U[i + 1], 1, r, g, b, a);
    }

    /**
     * Like {@link #ribbon}, but with a side vector supplied per point
     * (wrapping back to the first when closed).
     */
    public static void ribbonSides(class_4588 vc, class_4587.class_4665 e,
                                    List<class_243> pts, List<class_243> sides,
                                    double w, float uPerM, float uOff, boolean closed,
                                    float r, float g, float b, float a) {
        if (pts.size() < 2) return;
        // n is the point count before closing, and i % n maps the appended closing index n back to
        // side 0. sides therefore needs at least n entries.
        int n = pts.size();
        List<class_243> P = closed ? new ArrayList<>(pts) : pts;
        if (closed) P.add(pts.get(0));
        int m = P.size();
        class_243[] L = new class_243[m], Rv = new class_243[m];
        float[] U = new float[m];
        double acc = 0;
        for (int i = 0; i < m; i++) {
            class_243 p = P.get(i);
            class_243 prev = P.get(Math.max(0, i - 1)), next = P.get(Math.min(m - 1, i + 1));
            class_243 t = next.method_1020(prev);
            if (t.method_1027() < 1e-10) t = new class_243(0, 1, 0);
            t = t.method_1029();
            class_243 nrm = t.method_1036(sides.get(i % n));   // per-point side (wraps when closed)
            if (nrm.method_1027() < 1e-8) nrm = new class_243(0, 1, 0);
            nrm = nrm.method_1029().method_1021(w * 0.5);
            L[i] = p.method_1019(nrm); Rv[i] = p.method_1020(nrm);
            if (i > 0) acc += p.method_1022(P.get(i - 1));
            U[i] = (float) (acc * uPerM) + uOff;
        }
        for (int i = 0; i < m - 1; i++)
            tquad2(vc, e, L[i], L[i + 1], Rv[i + 1], Rv[i], U[i], 0, U[i + 1], 1, r, g, b, a);
    }
}
