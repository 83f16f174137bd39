/*
 * Stand-in for net.minecraft.client.texture.TextureManager (class): the textures by id. getTexture
 * loads assets/<namespace>/<path> from the classpath; vanilla's default player skins, which the host does not
 * have, are a plain opaque placeholder; any other id with no such file gets the missing texture.
 */
package net.minecraft;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.host.GlContext;

public class class_1060 {
    /** colour of the 1x1 missing texture (vanilla's missing-texture magenta) */
    static final int MISSING_COLOR = 0xFFF800F8;
    /** colour of the placeholder for vanilla's default player skins */
    static final int DEFAULT_SKIN_COLOR = 0xFF8A6A50;

    private final Map<class_2960, class_1044> textures = new HashMap<>();
    private final Set<class_2960> reportedMissing = new HashSet<>();

    /** getTexture: loads and registers the texture on first use */
    public synchronized class_1044 method_4619(class_2960 id) {
        class_1044 texture = textures.get(id);
        if (texture == null) {
            texture = load(id);
            textures.put(id, texture);
        }
        if (GlContext.active()) texture.method_4624();
        return texture;
    }

    private class_1044 load(class_2960 id) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_1060.class.getClassLoader();
        URL url = loader.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        if (url != null) return new class_1049(id, url);
        if (id.method_12836().equals("minecraft") && id.method_12832().startsWith("textures/entity/player/")) {
            // vanilla's default skins, which the game ships: a plain opaque 64x64 skin
            class_1043 skin = new class_1043(64, 64, false);
            java.util.Arrays.fill(skin.pixels, DEFAULT_SKIN_COLOR);
            return skin;
        }
        if (reportedMissing.add(id)) System.out.println("missing " + id);
        class_1043 missing = new class_1043(1, 1, false);
        missing.pixels[0] = MISSING_COLOR;
        return missing;
    }

    /** registerTexture */
    public synchronized void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }
}
