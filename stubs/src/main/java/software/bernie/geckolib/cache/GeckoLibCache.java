/*
 * Stand-in for GeckoLib's GeckoLibCache (final class of static caches). Geometry and animation files are baked on first
 * lookup from assets/<namespace>/<path> through the context class loader; a missing geometry bakes to an empty model,
 * a missing animation file stays absent.
 */
package software.bernie.geckolib.cache;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.class_2960;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Serves GeckoLib's geometry and animation caches by baking each asset from the class path the
 * first time its id is passed to get. GeckoLib instead returns maps that resource reload has
 * already filled.
 */
public final class GeckoLibCache {
    private static final Logger LOGGER = LoggerFactory.getLogger("GeckoLib");
    private static final Map<class_2960, BakedGeoModel> MODELS = new LazyMap<>(GeckoLibCache::bakeModel);
    private static final Map<class_2960, BakedAnimations> ANIMATIONS = new LazyMap<>(GeckoLibCache::bakeAnimations);

    private GeckoLibCache() {}

    /** Baked animation files by resource id. */
    public static Map<class_2960, BakedAnimations> getBakedAnimations() {
        return ANIMATIONS;
    }

    /** Baked geometry files by resource id. */
    public static Map<class_2960, BakedGeoModel> getBakedModels() {
        return MODELS;
    }

    /** Map that bakes a resource the first time its id is looked up (misses are remembered). */
    private static final class LazyMap<V> extends HashMap<class_2960, V> {
        private final Function<class_2960, V> loader;
        private final Set<class_2960> missing = new HashSet<>();

        LazyMap(Function<class_2960, V> loader) {
            this.loader = loader;
        }

        @Override
        public synchronized V get(Object key) {
            V value = super.get(key);
            // Only get triggers baking in this stub. containsKey, getOrDefault, keySet and values
            // see only ids already looked up through get, whereas GeckoLib's maps list every
            // loaded asset up front.
            if (value != null || !(key instanceof class_2960 id) || missing.contains(id)) return value;
            value = loader.apply(id);
            if (value == null) missing.add(id);
            else put(id, value);
            return value;
        }
    }

    private static JsonObject readJson(class_2960 id) {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = GeckoLibCache.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            LOGGER.error("Failed to read GeckoLib resource {}", id, e);
            return null;
        }
    }

    // ---- animations ------------------------------------------------------------------------

    private static BakedAnimations bakeAnimations(class_2960 id) {
        JsonObject json = readJson(id);
        if (json == null || !json.has("animations")) {
            standin.host.Missing.report(id);
            return null;
        }
        Map<String, Animation> clips = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
            JsonObject clip = entry.getValue().getAsJsonObject();
            double length = clip.has("animation_length") ? clip.get("animation_length").getAsDouble() * 20.0 : lastKeyframe(clip) * 20.0;
            clips.put(entry.getKey(), new Animation(entry.getKey(), length, Animation.LoopType.fromJson(clip.get("loop"))));
        }
        return new BakedAnimations(clips);
    }

    /** Latest keyframe time in seconds over the clip's bone channels and effect timelines. */
    private static double lastKeyframe(JsonObject clip) {
        double last = 0;
        if (clip.has("bones")) {
            for (Map.Entry<String, JsonElement> bone : clip.getAsJsonObject("bones").entrySet()) {
                if (!bone.getValue().isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                    if (channel.getValue().isJsonObject()) last = Math.max(last, lastKey(channel.getValue().getAsJsonObject()));
                }
            }
        }
        for (String effects : new String[]{"sound_effects", "particle_effects", "timeline"}) {
            if (clip.has(effects) && clip.get(effects).isJsonObject()) last = Math.max(last, lastKey(clip.getAsJsonObject(effects)));
        }
        return last;
    }

    private static double lastKey(JsonObject keyframes) {
        double last = 0;
        for (String key : keyframes.keySet()) {
            try {
                last = Math.max(last, Double.parseDouble(key));
            } catch (NumberFormatException ignored) {
                // not a timestamp
            }
        }
        return last;
    }

    // ---- geometry --------------------------------------------------------------------------

    private static BakedGeoModel bakeModel(class_2960 id) {
        JsonObject json = readJson(id);
        JsonArray geometries = json == null ? null : json.getAsJsonArray("minecraft:geometry");
        if (geometries == null || geometries.isEmpty()) {
            standin.host.Missing.report(id);
            // An id with no geometry yields an empty model here. In GeckoLib the map has no entry
            // for such an id, so get returns null.
            return new BakedGeoModel(List.of());
        }
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        float texWidth = number(description, "texture_width", 64);
        float texHeight = number(description, "texture_height", 64);
        Map<String, JsonObject> boneJson = new LinkedHashMap<>();
        if (geometry.has("bones")) {
            for (JsonElement bone : geometry.getAsJsonArray("bones")) {
                JsonObject obj = bone.getAsJsonObject();
                boneJson.put(obj.get("name").getAsString(), obj);
            }
        }
        Map<String, GeoBone> baked = new LinkedHashMap<>();
        List<GeoBone> roots = new ArrayList<>();
        for (String name : boneJson.keySet()) bakeBone(name, boneJson, baked, roots, texWidth, texHeight);
        return new BakedGeoModel(roots);
    }

    private static GeoBone bakeBone(String name, Map<String, JsonObject> boneJson, Map<String, GeoBone> baked,
                                    List<GeoBone> roots, float texWidth, float texHeight) {
        GeoBone done = baked.get(name);
        if (done != null) return done;
        JsonObject json = boneJson.get(name);
        String parentName = json.has("parent") ? json.get("parent").getAsString() : null;
        GeoBone parent = parentName != null && boneJson.containsKey(parentName) && !parentName.equals(name)
                ? bakeBone(parentName, boneJson, baked, roots, texWidth, texHeight) : null;
        GeoBone bone = new GeoBone(parent, name, json.has("neverRender") && json.get("neverRender").getAsBoolean());
        float[] rotation = vec(json, "rotation");
        float[] pivot = vec(json, "pivot");
        bone.updateRotation((float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2]));
        bone.updatePivot(-pivot[0], pivot[1], pivot[2]);
        boolean mirror = json.has("mirror") && json.get("mirror").getAsBoolean();
        float inflate = number(json, "inflate", 0);
        if (json.has("cubes")) {
            for (JsonElement cube : json.getAsJsonArray("cubes")) {
                bone.getCubes().add(bakeCube(cube.getAsJsonObject(), mirror, inflate, texWidth, texHeight));
            }
        }
        baked.put(name, bone);
        if (parent != null) parent.getChildBones().add(bone);
        else roots.add(bone);
        return bone;
    }

    /** Faces in GeckoLib's order (west, east, north, south, up, down). */
    private static final String[] FACES = {"west", "east", "north", "south", "up", "down"};

    private static GeoCube bakeCube(JsonObject json, boolean boneMirror, float boneInflate, float texWidth, float texHeight) {
        float[] origin = vec(json, "origin");
        float[] size = vec(json, "size");
        float[] rotation = vec(json, "rotation");
        float[] pivot = vec(json, "pivot");
        boolean mirror = json.has("mirror") ? json.get("mirror").getAsBoolean() : boneMirror;
        float inflate = number(json, "inflate", boneInflate) / 16f;
        // model space in blocks, x negated as GeckoLib bakes it
        float x0 = -(origin[0] + size[0]) / 16f - inflate, y0 = origin[1] / 16f - inflate, z0 = origin[2] / 16f - inflate;
        float x1 = x0 + size[0] / 16f + 2 * inflate, y1 = y0 + size[1] / 16f + 2 * inflate, z1 = z0 + size[2] / 16f + 2 * inflate;
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        // per face: top-left corner, right edge, down edge, normal
        float[][][] faces = {
                {{x0, y1, z0}, {0, 0, dz}, {0, -dy, 0}, {-1, 0, 0}},
                {{x1, y1, z1}, {0, 0, -dz}, {0, -dy, 0}, {1, 0, 0}},
                {{x1, y1, z0}, {-dx, 0, 0}, {0, -dy, 0}, {0, 0, -1}},
                {{x0, y1, z1}, {dx, 0, 0}, {0, -dy, 0}, {0, 0, 1}},
                {{x0, y1, z0}, {dx, 0, 0}, {0, 0, dz}, {0, 1, 0}},
                {{x0, y0, z1}, {dx, 0, 0}, {0, 0, -dz}, {0, -1, 0}}};
        JsonElement uvJson = json.get("uv");
        GeoQuad[] quads = new GeoQuad[6];
        for (int f = 0; f < 6; f++) {
            float[] uv = faceUv(uvJson, FACES[f], size);
            if (uv == null) continue;
            float u1 = uv[0] / texWidth, v1 = uv[1] / texHeight, u2 = (uv[0] + uv[2]) / texWidth, v2 = (uv[1] + uv[3]) / texHeight;
            if (mirror) { float t = u1; u1 = u2; u2 = t; }
            float[] tl = faces[f][0], r = faces[f][1], d = faces[f][2];
            GeoVertex[] vertices = {
                    new GeoVertex(new Vector3f(tl[0], tl[1], tl[2]), u1, v1),
                    new GeoVertex(new Vector3f(tl[0] + d[0], tl[1] + d[1], tl[2] + d[2]), u1, v2),
                    new GeoVertex(new Vector3f(tl[0] + d[0] + r[0], tl[1] + d[1] + r[1], tl[2] + d[2] + r[2]), u2, v2),
                    new GeoVertex(new Vector3f(tl[0] + r[0], tl[1] + r[1], tl[2] + r[2]), u2, v1)};
            float[] n = faces[f][3];
            quads[f] = new GeoQuad(vertices, new Vector3f(n[0], n[1], n[2]));
        }
        return new GeoCube(quads, new Vector3f(-pivot[0], pivot[1], pivot[2]),
                new Vector3f((float) Math.toRadians(-rotation[0]), (float) Math.toRadians(-rotation[1]), (float) Math.toRadians(rotation[2])),
                new Vector3f(size[0], size[1], size[2]), inflate * 16f, mirror);
    }

    /** {u, v, width, height} in texels of a face: box UV laid out as GeckoLib does, or the face's own uv/uv_size; null if absent. */
    private static float[] faceUv(JsonElement uvJson, String face, float[] size) {
        if (uvJson != null && uvJson.isJsonObject()) {
            JsonElement faceJson = uvJson.getAsJsonObject().get(face);
            if (faceJson == null || !faceJson.isJsonObject()) return null;
            float[] uv = vec2(faceJson.getAsJsonObject(), "uv");
            float[] uvSize = vec2(faceJson.getAsJsonObject(), "uv_size");
            return new float[]{uv[0], uv[1], uvSize[0], uvSize[1]};
        }
        float[] uv = uvJson != null && uvJson.isJsonArray() ? new float[]{uvJson.getAsJsonArray().get(0).getAsFloat(),
                uvJson.getAsJsonArray().get(1).getAsFloat()} : new float[2];
        float sx = (float) Math.floor(size[0]), sy = (float) Math.floor(size[1]), sz = (float) Math.floor(size[2]);
        float u = uv[0], v = uv[1];
        return switch (face) {
            case "west" -> new float[]{u + sz + sx, v + sz, sz, sy};
            case "east" -> new float[]{u, v + sz, sz, sy};
            case "north" -> new float[]{u + sz, v + sz, sx, sy};
            case "south" -> new float[]{u + sz + sx + sz, v + sz, sx, sy};
            case "up" -> new float[]{u + sz, v, sx, sz};
            default -> new float[]{u + sz + sx, v + sz, sx, -sz};
        };
    }

    private static float[] vec(JsonObject json, String key) {
        float[] out = new float[3];
        if (json != null && json.has(key) && json.get(key).isJsonArray()) {
            JsonArray array = json.getAsJsonArray(key);
            for (int i = 0; i < 3 && i < array.size(); i++) out[i] = array.get(i).getAsFloat();
        }
        return out;
    }

    private static float[] vec2(JsonObject json, String key) {
        float[] v = vec(json, key);
        return new float[]{v[0], v[1]};
    }

    private static float number(JsonObject json, String key, float fallback) {
        return json != null && json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsFloat() : fallback;
    }
}
