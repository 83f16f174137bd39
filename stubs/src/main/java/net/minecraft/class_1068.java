/*
 * Stand-in for net.minecraft.client.util.DefaultSkinHelper (class).
 */
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final class_8685[] SKINS = new class_8685[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = create("textures/entity/player/slim/" + NAMES[i] + ".png", class_8685.class_7920.field_41122);
            SKINS[NAMES.length + i] = create("textures/entity/player/wide/" + NAMES[i] + ".png", class_8685.class_7920.field_41123);
        }
    }

    private static class_8685 create(String texture, class_8685.class_7920 model) {
        return new class_8685(class_2960.method_60655("minecraft", texture), null, null, null, model, true);
    }

    /** getSkinTextures(UUID): one of the default skins, picked by the UUID's hash */
    public static class_8685 method_4648(UUID uuid) {
        return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
    }
}
