/*
 * Stand-in for net.minecraft.client.texture.TextureManager (class): the textures registered by id.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    /** getTexture: null for a texture not loaded here */
    public synchronized class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }

    /** registerTexture */
    public synchronized void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }
}
