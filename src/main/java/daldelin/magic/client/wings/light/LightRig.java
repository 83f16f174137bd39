/*
 * Loads a wing rig from a mesh JSON object and a clip JSON object, builds the left wing as an
 * x-mirror of the right, and evaluates poses, skinning, wall attachment and grow visibility on the
 * CPU. The constructor parses bones into parent links, rest offsets and inverse bind matrices,
 * then duplicates vertices, weights, walls and quads for both sides. At run time a Clip samples a
 * flat pose array of STRIDE floats per bone, world and skinMatrices turn that pose into skin
 * matrices, and skin or skinSurface writes skinned positions. attachWalls then rebuilds wall
 * vertices from their already skinned cap vertices. growVisibility fills the shared scratchVis and
 * scratchFlash buffers and keeps the visibilityFull flag between calls.
 */
package daldelin.magic.client.wings.light;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Wing mesh, skin weights, rest pose and animation clips (keyframes, linear or catmullrom)
 * loaded from JSON and evaluated on the CPU. The mesh stores the right side; the left side is
 * built as its mirror.
 */
@Environment(EnvType.CLIENT)
public final class LightRig {

    /**
     * Pose layout per bone at offset bone*STRIDE; for example, bone 2's x scale sits at 2*9+6 =
     * 24.
     */
    public static final int STRIDE = 9; // per bone: rx ry rz | tx ty tz | sx sy sz (degrees; scale 1)

    public final String[] boneNames;
    /**
     * Parent bone index, or -1 for a root; the constructor rejects any parent index not below the
     * bone's own index.
     */
    final int[] parent;
    /**
     * restPos is the offset from the parent pivot with x negated; restRot holds radians with x and
     * y negated.
     */
    final float[] restPos, restRot;
    /**
     * Inverse of each bone's rest-pose world matrix, so every skin matrix is identity when the
     * pose is the rest pose.
     */
    final Matrix4f[] bindInv;

    /** Vertex count over both sides; vertex index = side * half + i, right side first. */
    public final int vertCount;
    /**
     * bind has 3 floats per vertex, uv 2 and rootDist 1, all indexed by the same vertex k.
     */
    public final float[] bind, uv, rootDist;

    /**
     * Up to four influences per vertex at k*4..k*4+3; a bone of -1 ends the list early.
     */
    final int[] wBone;
    final float[] wVal;
    /**
     * Four vertex indices per quad.
     */
    public final int[] quads;
    /** Canonical vertex per duplicate-position slot k (identity for unique vertices). */
    public final int[] canon;
    final int[] wallVertex; // wall vertex ids (right side, then left) derived from their caps
    final int[] wallCap;    // three cap vertex ids for each wall vertex
    final float[] wallWeight; // barycentric weights in the same order as wallCap
    final int[] deformVertices; // per side: vertices that still need CPU skinning
    /**
     * Per-vertex buffers of vertCount entries held by the rig; growVisibility overwrites
     * scratchVis and scratchFlash in place.
     */
    final float[] scratchPos, scratchVis, scratchFlash;
    /**
     * True once growVisibility has written the fully grown state, letting later full-extent calls
     * return before the loop.
     */
    private boolean visibilityFull;
    public final float[] morph;    // morph target positions, same vertex order; null if absent
    public final float[] morphUv;  // morph target UVs; null if absent
    public final float[] seat;     // seat {y, scale, z} or null
    public final Attachment attachment;

    /**
     * Filled only when a usable morph is present; otherwise both entries stay 0.
     */
    final int[] morphBone = new int[2];        // [right, left mirror] bone of the morph
    final float[] morphRoot = new float[3];    // mesh-local morph pivot
    final float[] growRoot = {3.1F, 21.2F, 3.0F}; // grow pivot
    final int[] growBone = new int[2];         // [right_wing, its mirror]
    /**
     * Per-vertex value in [0, 1) from a sine hash, shared by both sides and by duplicates.
     */
    final float[] growNoise;

    /**
     * Clips keyed by their animation name in clipsDoc.
     */
    public final Map<String, Clip> clips = new HashMap<>();

    public LightRig(JsonObject mesh, JsonObject clipsDoc) {
        JsonArray bones = mesh.getAsJsonArray("bones");
        int n = bones.size();
        boneNames = new String[n];
        parent = new int[n];
        restPos = new float[n * 3];
        restRot = new float[n * 3];
        Map<String, Integer> index = new HashMap<>();
        // Names are indexed before parents are resolved, so a parent can be named regardless of
        // where it appears in the array.
        for (int i = 0; i < n; i++) index.put(bones.get(i).getAsJsonObject().get("name").getAsString(), i);
        float[][] pivots = new float[n][];
        for (int i = 0; i < n; i++) {
            JsonObject b = bones.get(i).getAsJsonObject();
            boneNames[i] = b.get("name").getAsString();
            JsonElement par = b.get("parent");
            // A missing, null or unknown parent name makes the bone a root.
            parent[i] = par == null || par.isJsonNull() ? -1 : index.getOrDefault(par.getAsString(), -1);
            pivots[i] = vec3(b.get("pivot"));
        }
        for (int i = 0; i < n; i++) {
            JsonObject b = bones.get(i).getAsJsonObject();
            float[] p = pivots[i];
            // Root bones measure their offset from the origin.
            float[] pp = parent[i] >= 0 ? pivots[parent[i]] : new float[3];
            float[] r = vec3(b.get("rotation"));
            // offset from the parent pivot, x mirrored
            restPos[i * 3] = -p[0] + pp[0];
            restPos[i * 3 + 1] = p[1] - pp[1];
            restPos[i * 3 + 2] = p[2] - pp[2];
            // rest rotation in radians, x and y negated
            restRot[i * 3] = (float) Math.toRadians(-r[0]);
            restRot[i * 3 + 1] = (float) Math.toRadians(-r[1]);
            restRot[i * 3 + 2] = (float) Math.toRadians(r[2]);
        }
        for (int i = 0; i < n; i++) {
            // world fills matrices in index order and reads out[parent], so each parent must have
            // a lower index than its child.
            if (parent[i] >= i) throw new IllegalStateException("кость " + boneNames[i] + " раньше родителя");
        }

        bindInv = new Matrix4f[n];
        // restPose has zero rotation, zero offset and unit scale, so bindW is the world matrix of
        // the bare rest data.
        Matrix4f[] bindW = world(restPose(), new Matrix4f[n]);
        for (int i = 0; i < n; i++) bindInv[i] = new Matrix4f(bindW[i]).invert();

        int[] mirrorBone = new int[n]; // right-side bone -> its left mirror (body center -> itself)
        // A bone whose mirrored name does not exist maps to itself.
        for (int i = 0; i < n; i++) mirrorBone[i] = index.getOrDefault(mirrorName(boneNames[i]), i);

        JsonArray v = mesh.getAsJsonArray("verts");
        JsonArray t = mesh.getAsJsonArray("uv");
        JsonArray w = mesh.getAsJsonArray("weights");
        JsonArray d = mesh.getAsJsonArray("rootDist");
        JsonArray q = mesh.getAsJsonArray("quads");
        // half is the right-side vertex count; with half = 100, vertex 5's mirror is 105.
        int half = v.size();
        vertCount = half * 2;
        bind = new float[vertCount * 3]; uv = new float[vertCount * 2]; rootDist = new float[vertCount];
        wBone = new int[vertCount * 4]; wVal = new float[vertCount * 4];
        Arrays.fill(wBone, -1);
        for (int i = 0; i < half; i++) {
            float[] p = vec3(v.get(i));
            JsonArray tv = t.get(i).getAsJsonArray();
            JsonArray ws = w.get(i).getAsJsonArray();
            for (int side = 0; side < 2; side++) {
                int k = i + side * half;
                // left = mirror of right with the same uv: bind x-negated, weights on mirrored bones
                bind[k * 3] = side == 0 ? p[0] : -p[0]; bind[k * 3 + 1] = p[1]; bind[k * 3 + 2] = p[2];
                uv[k * 2] = tv.get(0).getAsFloat(); uv[k * 2 + 1] = tv.get(1).getAsFloat();
                rootDist[k] = d.get(i).getAsFloat();
                // Influences past the fourth are dropped, and unused slots keep the -1 set by the
                // fill above.
                for (int j = 0; j < Math.min(4, ws.size()); j++) {
                    JsonArray bw = ws.get(j).getAsJsonArray();
                    int bone = bw.get(0).getAsInt(); // index into the bones array
                    // Left vertices take the mirrored bone, so they follow the left-side chain.
                    wBone[k * 4 + j] = side == 0 ? bone : mirrorBone[bone];
                    wVal[k * 4 + j] = bw.get(1).getAsFloat();
                }
            }
        }
        JsonArray mo = mesh.has("morph") ? mesh.getAsJsonArray("morph") : null;
        // A morph whose length differs from the vertex count is ignored, leaving morph and morphUv
        // null.
        if (mo != null && mo.size() == half) {
            morph = new float[vertCount * 3];
            for (int i = 0; i < half; i++) {
                float[] m = vec3(mo.get(i));
                for (int side = 0; side < 2; side++) {
                    int k = i + side * half;
                    morph[k * 3] = side == 0 ? m[0] : -m[0]; morph[k * 3 + 1] = m[1]; morph[k * 3 + 2] = m[2];
                }
            }
            JsonArray mu = mesh.has("morphUv") ? mesh.getAsJsonArray("morphUv") : null;
            if (mu != null && mu.size() == half) {
                morphUv = new float[vertCount * 2];
                for (int i = 0; i < half; i++) {
                    JsonArray t2 = mu.get(i).getAsJsonArray();
                    for (int side = 0; side < 2; side++) {
                        morphUv[(i + side * half) * 2] = t2.get(0).getAsFloat();
                        morphUv[(i + side * half) * 2 + 1] = t2.get(1).getAsFloat();
                    }
                }
            } else {
                morphUv = null;
            }
            if (mesh.has("morphRoot")) {
                System.arraycopy(vec3(mesh.get("morphRoot")), 0, morphRoot, 0, 3);
            }
            // An unknown morph bone name falls back to bone 0.
            int mb = index.getOrDefault(mesh.get("morphBone").getAsString(), 0);
            morphBone[0] = mb;
            morphBone[1] = mirrorBone[mb];
        } else {
            morph = null;
            morphUv = null;
        }
        if (mesh.has("growRoot")) {
            System.arraycopy(vec3(mesh.get("growRoot")), 0, growRoot, 0, 3);
        }
        // Without a bone named right_wing, both grow bones fall back to bone 0 and its mirror.
        int rw = index.getOrDefault("right_wing", 0);
        growBone[0] = rw;
        growBone[1] = mirrorBone[rw];
        scratchPos = new float[vertCount * 3];
        scratchVis = new float[vertCount];
        scratchFlash = new float[vertCount];
        // Vertices with identical position and weights share one skinning result; duplicates
        // copy it from their first occurrence.
        canon = new int[vertCount];
        Map<String, Integer> seen = new HashMap<>();
        for (int i = 0; i < half; i++) {
            // The key is the JSON text of the position and the weights, so only textually equal
            // entries count as duplicates.
            String key = v.get(i).toString() + w.get(i).toString();
            // putIfAbsent returns the earlier index, so canon[k] is never above k and the first
            // occurrence maps to itself.
            Integer first = seen.putIfAbsent(key, i);
            canon[i] = first == null ? i : first;
            // Left duplicates point at the left copy of their canonical vertex, not at the right
            // one.
            canon[i + half] = canon[i] + half;
        }
        // Deterministic per-vertex hash noise, equal for duplicates and both sides.
        growNoise = new float[vertCount];
        for (int k = 0; k < vertCount; k++) {
            // canon[k] % half folds a left vertex onto its right index, so both sides and all
            // duplicates get the same noise; the fractional part of the scaled sine lands in [0,
            // 1).
            double x = Math.sin((canon[k] % half + 1) * 78.233) * 43758.5453;
            growNoise[k] = (float) (x - Math.floor(x));
        }

        JsonArray bindings = mesh.has("wallBindings") ? mesh.getAsJsonArray("wallBindings") : null;
        int bindingCount = bindings != null ? bindings.size() : 0;
        // wallVertex holds bindingCount right entries followed by their left copies, and wallCap
        // and wallWeight hold three entries per wall vertex in that same order.
        wallVertex = new int[bindingCount * 2];
        wallCap = new int[bindingCount * 6];
        wallWeight = new float[bindingCount * 6];
        boolean[] bound = new boolean[half];
        for (int i = 0; i < bindingCount; i++) {
            JsonArray binding = bindings.get(i).getAsJsonArray();
            // Each binding reads [vertex, cap0, cap1, cap2, w0, w1, w2].
            if (binding.size() != 7) throw new IllegalArgumentException("wallBindings: expected 7 entries");
            int vertex = binding.get(0).getAsInt();
            // bound marks wall vertices, which rejects repeats here and caps that are themselves
            // walls below.
            if (vertex < 0 || vertex >= half || bound[vertex]) {
                throw new IllegalArgumentException("wallBindings: invalid or duplicate wall vertex " + vertex);
            }
            bound[vertex] = true;
            float sum = 0f;
            for (int j = 0; j < 3; j++) {
                int cap = binding.get(1 + j).getAsInt();
                float weight = binding.get(4 + j).getAsFloat();
                if (cap < 0 || cap >= half || !Float.isFinite(weight) || weight < 0f) {
                    throw new IllegalArgumentException("wallBindings: invalid cap or weight");
                }
                sum += weight;
                for (int side = 0; side < 2; side++) {
                    // Example: with bindingCount = 4, binding i = 1 and j = 2, the right slot is 5
                    // and the left slot is (1+4)*3+2 = 17, with cap + half.
                    int offset = (i + side * bindingCount) * 3 + j;
                    wallCap[offset] = cap + side * half;
                    wallWeight[offset] = weight;
                }
            }
            // Weights such as 0.2, 0.3 and 0.5 pass; a sum off by more than 1e-4 fails.
            if (Math.abs(sum - 1f) > 1.0e-4f) {
                throw new IllegalArgumentException("wallBindings: weights must sum to 1");
            }
            wallVertex[i] = vertex;
            wallVertex[i + bindingCount] = vertex + half;
        }
        // Only the right-side caps are checked, because each left cap is the same index shifted by
        // half; since no cap is a wall, attachWalls never reads a value it overwrites, whatever
        // the binding order.
        for (int i = 0; i < bindingCount * 3; i++) {
            if (bound[wallCap[i]]) {
                throw new IllegalArgumentException("wallBindings: cap must be an independent vertex");
            }
        }
        // Each non-wall vertex is kept, and so is its canonical vertex, even if that one is a wall
        // vertex, so skinSurface always has a computed source to copy from.
        boolean[] needed = new boolean[half];
        int neededCount = 0;
        for (int i = 0; i < half; i++) {
            if (!bound[i]) {
                needed[i] = true;
                needed[canon[i]] = true;
            }
        }
        for (boolean keep : needed) if (keep) neededCount++;
        // Right indices first, then the same indices plus half, both ascending, so within each
        // side a canonical vertex precedes its duplicates.
        deformVertices = new int[neededCount * 2];
        int at = 0;
        for (int i = 0; i < half; i++) {
            if (needed[i]) {
                deformVertices[at] = i;
                deformVertices[at + neededCount] = i + half;
                at++;
            }
        }

        // Left quads follow the right ones at (q.size() + i) * 4, with the same vertex order and
        // indices shifted by half.
        quads = new int[q.size() * 8]; // right quads then mirrored left
        for (int i = 0; i < q.size(); i++) {
            JsonArray qa = q.get(i).getAsJsonArray();
            for (int j = 0; j < 4; j++) {
                quads[i * 4 + j] = qa.get(j).getAsInt();
                quads[(q.size() + i) * 4 + j] = qa.get(j).getAsInt() + half;
            }
        }

        // A seat in the mesh takes precedence over one in clipsDoc; seat is null when neither has
        // one.
        JsonObject st = mesh.has("seat") ? mesh.getAsJsonObject("seat") : clipsDoc.getAsJsonObject("seat");
        if (st != null) seat = new float[]{st.get("y").getAsFloat(), st.get("scale").getAsFloat(), st.get("z").getAsFloat()};
        else seat = null;
        attachment = mesh.has("attachment") ? new Attachment(mesh.getAsJsonObject("attachment")) : null;

        JsonObject anims = clipsDoc.getAsJsonObject("animations");
        for (Map.Entry<String, JsonElement> e : anims.entrySet()) {
            // Each clip resolves bone names through the same index map, so its channel arrays line
            // up with boneNames.
            clips.put(e.getKey(), new Clip(e.getValue().getAsJsonObject(), index, n));
        }
    }

    /**
     * Overwrites each wall vertex's xyz with the weighted sum of its three caps in the same array,
     * so the caps must already hold their final positions. Example: weights 0.5, 0.25 and 0.25
     * over cap x values 2, 4 and 8 give 1 + 1 + 2 = 4.
     */
    void attachWalls(float[] positions) {
        for (int i = 0; i < wallVertex.length; i++) {
            int vertex = wallVertex[i] * 3;
            int offset = i * 3;
            for (int axis = 0; axis < 3; axis++) {
                positions[vertex + axis] = wallWeight[offset]
                    * positions[wallCap[offset] * 3 + axis]
                    + wallWeight[offset + 1]
                    * positions[wallCap[offset + 1] * 3 + axis]
                    + wallWeight[offset + 2]
                    * positions[wallCap[offset + 2] * 3 + axis];
            }
        }
    }

    /**
     * Applies the same three-cap blend to visibility and flash, reading only cap entries, which
     * are never walls.
     */
    void attachWallVisibility(float[] visibility, float[] flashes) {
        for (int i = 0; i < wallVertex.length; i++) {
            int vertex = wallVertex[i];
            int offset = i * 3;
            visibility[vertex] = wallWeight[offset] * visibility[wallCap[offset]]
                + wallWeight[offset + 1] * visibility[wallCap[offset + 1]]
                + wallWeight[offset + 2] * visibility[wallCap[offset + 2]];
            flashes[vertex] = wallWeight[offset] * flashes[wallCap[offset]]
                + wallWeight[offset + 1] * flashes[wallCap[offset + 1]]
                + wallWeight[offset + 2] * flashes[wallCap[offset + 2]];
        }
    }

    /**
     * Fills scratchVis/scratchFlash for a grow front at extent (1 = fully grown) and returns the
     * front distance. A fully grown state is written once and then skipped until growing again.
     */
    float growVisibility(float extent, float band, float ragged) {
        // Example: with band 0.2 and extent 0.5, front is 0.6; a vertex at d = 0.5 gets v = 0.5,
        // smoothstep 0.5, x = 0 and flash min(1, 2) = 1.
        boolean growing = extent < 1f;
        float front = extent * (1f + band);
        // Returns early only when the previous call already wrote the full state.
        if (!growing && visibilityFull) return front;
        // A growing call clears the flag, which forces the next full-extent call to rewrite every
        // vertex.
        visibilityFull = !growing;
        // Only deformVertices are computed; wall vertices are then overwritten from their caps by
        // attachWallVisibility.
        for (int k : deformVertices) {
            if (!growing) {
                scratchVis[k] = 1f;
                scratchFlash[k] = 0f;
            } else {
                // ragged moves the front distance by up to half its value either way, using the
                // vertex's noise.
                float d = rootDist[k] + (growNoise[k] - 0.5f) * ragged;
                float v = (front - d) / band;
                v = v < 0f ? 0f : Math.min(1f, v);
                // Smoothstep of the clamped ramp, from 0 behind the band to 1 once the front has
                // passed by a full band.
                scratchVis[k] = v * v * (3f - 2f * v);
                // gaussian flash around the middle of the band, fading out near full extent
                float x = (d - (front - band * 0.5f)) / (band * 0.35f);
                // The fade factor (1 - extent) * 4 is 1 up to extent 0.75 and reaches 0 at extent
                // 1.
                scratchFlash[k] = (float) Math.exp(-x * x) * Math.min(1f, (1f - extent) * 4f);
            }
        }
        attachWallVisibility(scratchVis, scratchFlash);
        return front;
    }

    /** Attachment parameters of the mesh: root shift and pinning of points near the root. */
    @Environment(EnvType.CLIENT)
    public static final class Attachment {
        /**
         * Distances and z values used by shift and pin.
         */
        final float restShift, flightShift, back, pinInner, pinOuter, rootBase, morphBase;
        final boolean folded;

        Attachment(JsonObject a) {
            restShift = a.get("restShift").getAsFloat();
            flightShift = a.get("flightShift").getAsFloat();
            back = a.get("back").getAsFloat();
            pinInner = a.get("pinInner").getAsFloat();
            pinOuter = a.get("pinOuter").getAsFloat();
            rootBase = a.get("rootBase").getAsFloat();
            morphBase = a.has("morphBase") ? a.get("morphBase").getAsFloat() : rootBase;
            folded = a.has("folded") && a.get("folded").getAsBoolean();
            // The negated comparison also rejects NaN and keeps pin's divisor positive.
            if (!(pinOuter > pinInner)) throw new IllegalArgumentException("attachment: pinOuter <= pinInner");
        }

        /**
         * Goes from flightShift at morphAmount 0 to restShift at 1, and folded forces restShift;
         * for example, flight 2, rest 6 and morph 0.25 give 3.
         */
        float shift(float morphAmount) {
            return flightShift + (restShift - flightShift) * (folded ? 1f : morphAmount);
        }

        // Points closer than pinOuter are smoothstep-pulled into the root box and onto the back plane.
        void pin(Vector3f p, float distance, float sourceZ, float morphAmount, float scale) {
            // At or below pinInner the pin weight is 1; between the two limits it ramps.
            if (distance >= pinOuter) return;
            // Example: inner 1, outer 3 and distance 2 give 0.5, and smoothstep keeps it at 0.5.
            float pin = Math.min(1f, Math.max(0f, (pinOuter - distance) / (pinOuter - pinInner)));
            pin = pin * pin * (3f - 2f * pin);
            // x and y move toward their clamped range by the pin weight; a coordinate already
            // inside the range stays unchanged.
            p.x += (Math.max(-2.8f, Math.min(2.8f, p.x)) - p.x) * pin;
            p.y += (Math.max(17.5f, Math.min(22f, p.y)) - p.y) * pin;
            // The source base slides from rootBase to morphBase with morphAmount, and source z
            // below that base lands on back.
            float sourceBase = rootBase + (morphBase - rootBase) * morphAmount;
            float targetZ = back + Math.max(0f, sourceZ - sourceBase) * scale;
            p.z += (targetZ - p.z) * pin;
        }
    }

    /**
     * Swaps bone and bone2 and the right_ and left_ prefixes; for example, right_wing becomes
     * left_wing, and any other name maps to itself.
     */
    static String mirrorName(String b) {
        if (b.equals("bone2")) return "bone";
        if (b.equals("bone")) return "bone2";
        if (b.startsWith("right_")) return "left_" + b.substring(6);
        if (b.startsWith("left_")) return "right_" + b.substring(5);
        return b;
    }

    // ---- pose ----

    public float[] restPose() {
        // Zero rotation and zero offset for every bone, with scale set to 1 below.
        float[] pose = new float[boneNames.length * STRIDE];
        for (int i = 0; i < boneNames.length; i++) {
            pose[i * STRIDE + 6] = pose[i * STRIDE + 7] = pose[i * STRIDE + 8] = 1f;
        }
        return pose;
    }

    // parent * T(rest +- pos) * Rz*Ry*Rx * S
    public Matrix4f[] world(float[] pose, Matrix4f[] out) {
        for (int i = 0; i < boneNames.length; i++) {
            int o = i * STRIDE;
            Matrix4f m = out[i] == null ? (out[i] = new Matrix4f()) : out[i];
            if (parent[i] >= 0) m.set(out[parent[i]]); else m.identity();
            // The pose x offset is subtracted, matching the x negation in restPos.
            m.translate(restPos[i * 3] - pose[o + 3], restPos[i * 3 + 1] + pose[o + 4], restPos[i * 3 + 2] + pose[o + 5]);
            // pose rotation deltas on x and y are negated relative to the rest rotation
            m.rotateZ(restRot[i * 3 + 2] + (float) Math.toRadians(pose[o + 2]));
            m.rotateY(restRot[i * 3 + 1] - (float) Math.toRadians(pose[o + 1]));
            m.rotateX(restRot[i * 3] - (float) Math.toRadians(pose[o]));
            m.scale(pose[o + 6], pose[o + 7], pose[o + 8]);
        }
        return out;
    }

    // skin matrix per bone: world * inverse bind
    public Matrix4f[] skinMatrices(float[] pose, Matrix4f[] world, Matrix4f[] out) {
        // world is overwritten with the pose's world matrices, and out[i] = world[i] * bindInv[i],
        // which is identity for the rest pose.
        world(pose, world);
        for (int i = 0; i < boneNames.length; i++) {
            if (out[i] == null) out[i] = new Matrix4f();
            world[i].mul(bindInv[i], out[i]);
        }
        return out;
    }

    /**
     * Walks every vertex in ascending order and sums each influence's transformed bind position
     * times its weight, without normalizing the weights; duplicates copy from their lower-index
     * canonical vertex, which this pass has already written.
     */
    public void skin(Matrix4f[] skinM, float[] out) {
        Vector3f p = new Vector3f(), acc = new Vector3f(), tmp = new Vector3f();
        for (int k = 0; k < vertCount; k++) {
            int c = canon[k];
            if (c == k) {
                acc.zero();
                p.set(bind[k * 3], bind[k * 3 + 1], bind[k * 3 + 2]);
                for (int j = 0; j < 4; j++) {
                    int b = wBone[k * 4 + j];
                    // The -1 sentinel ends the influence list.
                    if (b < 0) break;
                    skinM[b].transformPosition(p, tmp);
                    acc.fma(wVal[k * 4 + j], tmp);
                }
                out[k * 3] = acc.x; out[k * 3 + 1] = acc.y; out[k * 3 + 2] = acc.z;
            } else { // seam duplicate: same bind pos + weights -> same result
                out[k * 3] = out[c * 3]; out[k * 3 + 1] = out[c * 3 + 1]; out[k * 3 + 2] = out[c * 3 + 2];
            }
        }
    }

    /** Skins only deformVertices; wall vertices are left out. */
    void skinSurface(Matrix4f[] skinM, float[] out) {
        Vector3f p = new Vector3f(), acc = new Vector3f(), tmp = new Vector3f();
        // Vertices outside deformVertices keep whatever out held before, so attachWalls has to
        // fill them afterwards.
        for (int k : deformVertices) {
            int c = canon[k];
            if (c == k) {
                acc.zero();
                p.set(bind[k * 3], bind[k * 3 + 1], bind[k * 3 + 2]);
                for (int j = 0; j < 4; j++) {
                    int b = wBone[k * 4 + j];
                    if (b < 0) break;
                    skinM[b].transformPosition(p, tmp);
                    acc.fma(wVal[k * 4 + j], tmp);
                }
                out[k * 3] = acc.x; out[k * 3 + 1] = acc.y; out[k * 3 + 2] = acc.z;
            } else {
                out[k * 3] = out[c * 3]; out[k * 3 + 1] = out[c * 3 + 1];
                out[k * 3 + 2] = out[c * 3 + 2];
            }
        }
    }

    // ---- clips ----

    @Environment(EnvType.CLIENT)
    public static final class Clip {
        /**
         * Duration from animation_length, or 0 when absent, in which case clipTime passes t
         * through unchanged.
         */
        public final float length;
        public final boolean loop;
        final Channel[] rot, pos, scl;

        Clip(JsonObject o, Map<String, Integer> index, int n) {
            length = o.has("animation_length") ? o.get("animation_length").getAsFloat() : 0f;
            JsonElement lp = o.get("loop");
            // only a boolean true loops
            loop = lp != null && lp.isJsonPrimitive() && lp.getAsJsonPrimitive().isBoolean()
                && lp.getAsBoolean();
            rot = new Channel[n]; pos = new Channel[n]; scl = new Channel[n];
            JsonObject bones = o.getAsJsonObject("bones");
            // With no bones object, every channel stays null and sample writes the rest values.
            if (bones == null) return;
            for (var e : bones.entrySet()) {
                Integer i = index.get(e.getKey());
                // Bones the rig does not have are skipped.
                if (i == null) continue;
                JsonObject chs = e.getValue().getAsJsonObject();
                if (chs.has("rotation")) rot[i] = Channel.parse(chs.get("rotation"));
                if (chs.has("position")) pos[i] = Channel.parse(chs.get("position"));
                if (chs.has("scale")) scl[i] = Channel.parse(chs.get("scale"));
            }
        }

        public float clipTime(float t) {
            if (length <= 0f) return t;
            // looping wraps into [0, length), also for negative t
            return loop ? ((t % length) + length) % length : Math.min(t, length);
        }

        /** Writes bone rotation (degrees), position and scale into out[bone*STRIDE..+8]. */
        public void sample(float t, float[] out) {
            t = clipTime(t);
            for (int i = 0; i < rot.length; i++) {
                int o = i * STRIDE;
                // A missing channel writes zero rotation, zero position and unit scale.
                if (rot[i] != null) rot[i].sample(t, out, o); else { out[o] = out[o + 1] = out[o + 2] = 0f; }
                if (pos[i] != null) pos[i].sample(t, out, o + 3); else { out[o + 3] = out[o + 4] = out[o + 5] = 0f; }
                if (scl[i] != null) scl[i].sample(t, out, o + 6); else { out[o + 6] = out[o + 7] = out[o + 8] = 1f; }
            }
        }

    }

    @Environment(EnvType.CLIENT)
    static final class Channel {
        /**
         * times ascend; pre is the value arriving at a key and post the value leaving it, and
         * catmull marks keys that use catmull-rom.
         */
        final float[] times;
        final float[][] pre, post;
        final boolean[] catmull;

        Channel(float[] times, float[][] pre, float[][] post, boolean[] catmull) {
            this.times = times; this.pre = pre; this.post = post; this.catmull = catmull;
        }

        static Channel parse(JsonElement el) {
            // A bare array or number, or an object with a vector, becomes a constant single-key
            // channel at time 0.
            if (!el.isJsonObject() || el.getAsJsonObject().has("vector")) {
                float[] v = vecOf(el);
                return new Channel(new float[]{0f}, new float[][]{v}, new float[][]{v}, new boolean[]{false});
            }
            List<Map.Entry<String, JsonElement>> keys = new ArrayList<>(el.getAsJsonObject().entrySet());
            // Keys are time strings sorted by their numeric value; a key that is not a number
            // makes parseFloat throw.
            keys.sort((a, b) -> Float.compare(Float.parseFloat(a.getKey()), Float.parseFloat(b.getKey())));
            int k = keys.size();
            float[] times = new float[k]; float[][] pre = new float[k][], post = new float[k][];
            boolean[] cat = new boolean[k];
            for (int i = 0; i < k; i++) {
                times[i] = Float.parseFloat(keys.get(i).getKey());
                JsonElement v = keys.get(i).getValue();
                if (v.isJsonObject()) {
                    JsonObject o = v.getAsJsonObject();
                    // post falls back to vector, then pre, then zero, and pre equals post unless
                    // the key gives its own.
                    float[] po = o.has("post") ? vecOf(o.get("post")) : o.has("vector") ? vecOf(o.get("vector"))
                            : o.has("pre") ? vecOf(o.get("pre")) : new float[3];
                    pre[i] = post[i] = po;
                    if (o.has("pre")) pre[i] = vecOf(o.get("pre"));
                    // Any lerp_mode other than catmullrom interpolates linearly.
                    cat[i] = o.has("lerp_mode") && "catmullrom".equals(o.get("lerp_mode").getAsString());
                } else pre[i] = post[i] = vecOf(v);
            }
            return new Channel(times, pre, post, cat);
        }

        void sample(float t, float[] out, int o) {
            int k = times.length;
            // Before the first key the result is its pre and after the last key its post, so a
            // single-key channel always returns here.
            if (t <= times[0]) { copy(pre[0], out, o); return; }
            if (t >= times[k - 1]) { copy(post[k - 1], out, o); return; }
            int i = 0;
            while (times[i + 1] < t) i++;
            // Example: keys at 0 and 2 with t = 0.5 give u = 0.25.
            float u = (t - times[i]) / (times[i + 1] - times[i]);
            float[] p1 = post[i], p2 = pre[i + 1];
            // catmull-rom if either bounding key asks for it
            if (!catmull[i] && !catmull[i + 1]) {
                for (int c = 0; c < 3; c++) out[o + c] = p1[c] + (p2[c] - p1[c]) * u;
                return;
            }
            // Neighbours past either end reuse the end key.
            float[] p0 = post[Math.max(0, i - 1)], p3 = pre[Math.min(k - 1, i + 2)];
            float u2 = u * u, u3 = u2 * u;
            for (int c = 0; c < 3; c++) {
                // Uniform catmull-rom, which gives p1 at u = 0 and p2 at u = 1.
                out[o + c] = 0.5f * (2f * p1[c] + (-p0[c] + p2[c]) * u
                        + (2f * p0[c] - 5f * p1[c] + 4f * p2[c] - p3[c]) * u2
                        + (-p0[c] + 3f * p1[c] - 3f * p2[c] + p3[c]) * u3);
            }
        }

        private static void copy(float[] v, float[] out, int o) { out[o] = v[0]; out[o + 1] = v[1]; out[o + 2] = v[2]; }
    }

    static float[] vec3(JsonElement el) { return vecOf(el); }

    /**
     * Null gives zeros, an object reads vector, then post, then pre, an array reads its first
     * three entries, and a scalar fills all three components; for example, 5 gives {5, 5, 5} and
     * [1, "a"] gives {1, 0, 0}.
     */
    static float[] vecOf(JsonElement el) {
        if (el == null || el.isJsonNull()) return new float[3];
        if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            JsonElement v = o.has("vector") ? o.get("vector") : o.has("post") ? o.get("post") : o.get("pre");
            return vecOf(v);
        }
        if (el.isJsonArray()) { // non-numeric entries read as 0
            JsonArray a = el.getAsJsonArray();
            float[] r = new float[3];
            for (int i = 0; i < 3 && i < a.size(); i++) r[i] = num(a.get(i));
            return r;
        }
        float x = num(el);
        return new float[]{x, x, x};
    }

    private static float num(JsonElement e) {
        // Any element that getAsFloat cannot read, such as a non-numeric string, becomes 0.
        try { return e.getAsFloat(); } catch (RuntimeException notNumber) { return 0f; }
    }
}
