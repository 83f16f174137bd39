/*
 * Tests rig parsing without the host. An in-memory class_3300 serves JSON from a map, and
 * LightWings.load, LightRig.vecOf and LightRig.Clip.sample are called directly. The shipped files
 * are read from the test classpath, copied into the map, edited, and loaded again to see which
 * rigs survive.
 */
package daldelin.magic.client.wings.light;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/** The rules the wing rigs are parsed and loaded by: which rigs a reload leaves on, vec forms, clip sampling. */
class LightRigTest {
    /**
     * The five rig files; their paths are the map keys the resource lookups are matched against.
     */
    static final String[] FILES = {"wings_light/mesh.json", "wings_light/clips.json", "wings_dark/mesh.json",
            "wings_dark/rest_mesh.json", "wings_dark/clips.json"};

    static JsonObject shipped(String path) throws Exception {
        try (var r = new InputStreamReader(LightRigTest.class.getResourceAsStream("/assets/votivemagicskills/" + path),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /**
     * method_14486 looks up the id's method_12832 string in the map and wraps a hit in a
     * class_3298 whose supplier opens a new UTF-8 stream each time. method_14488 always returns an
     * empty map.
     */
    static class_3300 manager(Map<String, JsonObject> files) {
        return new class_3300() {
            @Override
            public Optional<class_3298> method_14486(class_2960 id) {
                JsonObject o = files.get(id.method_12832());
                return o == null ? Optional.empty() : Optional.of(new class_3298("test",
                        () -> new ByteArrayInputStream(o.toString().getBytes(StandardCharsets.UTF_8))));
            }

            @Override
            public Map<class_2960, class_3298> method_14488(String start, Predicate<class_2960> filter) {
                return Map.of();
            }
        };
    }

    static float[] vec(String json) {
        return LightRig.vecOf(JsonParser.parseString(json));
    }

    @Test
    void aMissingLightMeshTurnsEveryRigOffAndABadDarkMeshOnlyTheDarkOne() throws Exception {
        Map<String, JsonObject> files = new HashMap<>();
        for (String f : FILES) files.put(f, shipped(f));
        LightWings.load(manager(files));
        assertNotNull(LightWings.rig());
        assertNotNull(LightWings.darkRig());
        assertNotNull(LightWings.darkRestRig());
        // The climb clip's period in the shipped clips is 18.
        assertEquals(18, LightWings.period("animation.wings.climb"));

        Map<String, JsonObject> noLight = new HashMap<>(files);
        noLight.remove("wings_light/mesh.json");
        // Without the light mesh all three rigs are null, even though the dark files are still
        // present.
        LightWings.load(manager(noLight));
        assertNull(LightWings.rig());
        assertNull(LightWings.darkRig());
        assertNull(LightWings.darkRestRig());

        // a child bone listed before its parent
        JsonObject bad = files.get("wings_dark/mesh.json").deepCopy();
        JsonArray bones = bad.getAsJsonArray("bones");
        // Removing bone 0 and appending it moves the first bone behind its children.
        bones.add(bones.remove(0));
        files.put("wings_dark/mesh.json", bad);
        // Only the fly dark rig fails; the light rig and the dark rest rig, which has its own
        // file, still load.
        LightWings.load(manager(files));
        assertNotNull(LightWings.rig());
        assertNull(LightWings.darkRig());
        assertNotNull(LightWings.darkRestRig());
    }

    @Test
    void vecForms() {
        assertArrayEquals(new float[]{1, 2, 3}, vec("[1,2,3]"));
        // A single number fills all three components.
        assertArrayEquals(new float[]{2, 2, 2}, vec("2"));
        assertArrayEquals(new float[]{1, 2, 3}, vec("{\"vector\":[1,2,3]}"));
        // When both are present, "post" is taken over "pre".
        assertArrayEquals(new float[]{5, 5, 5}, vec("{\"post\":5,\"pre\":[9,9,9]}"));
        assertArrayEquals(new float[]{4, 0, 0}, vec("{\"pre\":[4]}"));
        // Missing components, strings and nulls become 0, and JSON null yields a zero vector.
        assertArrayEquals(new float[]{0, 2, 0}, vec("[\"x\",2,null]"));
        assertArrayEquals(new float[3], vec("null"));
    }

    @Test
    void clipsSampleBetweenKeys() throws Exception {
        JsonObject clips = JsonParser.parseString("{\"animations\":{"
                + "\"keys\":{\"animation_length\":10,\"bones\":{\"right_wing\":{\"rotation\":{"
                + "\"10\":{\"pre\":[40,0,0],\"post\":[100,0,0]},\"0\":[0,0,0],\"2\":[10,20,30]}}}},"
                + "\"loop\":{\"loop\":true,\"animation_length\":2,\"bones\":{\"right_wing\":{\"position\":{\"0\":0,\"2\":10}}}},"
                + "\"smooth\":{\"animation_length\":3,\"bones\":{\"right_wing\":{\"rotation\":{\"0\":0,"
                + "\"1\":{\"vector\":0,\"lerp_mode\":\"catmullrom\"},\"2\":10,\"3\":30}}}}}}").getAsJsonObject();
        LightRig rig = new LightRig(shipped("wings_light/mesh.json"), clips);
        // One STRIDE block per bone. right_wing's first nine values are rotation, position, and a
        // third triple that reads 1 when unkeyed.
        float[] out = new float[rig.boneNames.length * LightRig.STRIDE];
        LightRig.Clip keys = rig.clips.get("keys");
        // keys sort as numbers ("10" after "2"), linear in between; "pre" leads into a key, "post" out of it
        keys.sample(1, out);
        // t 1 is halfway from key 0 to key 2: 10/2=5, 20/2=10, 30/2=15.
        assertArrayEquals(new float[]{5, 10, 15, 0, 0, 0, 1, 1, 1}, java.util.Arrays.copyOf(out, 9), 1e-4f);
        keys.sample(6, out);
        // At t 6 the fraction from key 2 to key 10 is 4/8; x is 10+(40-10)*0.5=25 using key 10's
        // "pre", y is 20→0 giving 10, and z is 30→0 giving 15.
        assertArrayEquals(new float[]{25, 10, 15}, java.util.Arrays.copyOf(out, 3), 1e-4f);
        keys.sample(12, out);
        // Past the last key, its "post" value 100 holds.
        assertEquals(100, out[0], 1e-4f);
        // a loop wraps, also before 0
        LightRig.Clip loop = rig.clips.get("loop");
        loop.sample(3, out);
        // Length 2: t 3 wraps to 1, halfway from 0 to 10, giving 5.
        assertEquals(5, out[3], 1e-4f);
        loop.sample(-0.5f, out);
        // t -0.5 wraps to 1.5, giving 0+10*0.75=7.5.
        assertEquals(7.5f, out[3], 1e-4f);
        // catmullrom on a segment that touches a catmullrom key, with the outer keys as control points
        rig.clips.get("smooth").sample(1.5f, out);
        // Key 1 is catmullrom, so segment 1–2 uses keys 0..3 (0, 0, 10, 30) at u 0.5: 0.5*(0 +
        // 10*0.5 + (40-30)*0.25 + 0*0.125) = 3.75.
        assertEquals(3.75f, out[0], 1e-4f);
    }
}
