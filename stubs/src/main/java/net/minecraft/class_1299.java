/*
 * Stand-in for net.minecraft.entity.EntityType (class).
 */
package net.minecraft;

/**
 * Holds only a name and size, unlike Minecraft's EntityType.
 */
public class class_1299<T extends class_1297> {
    /** PLAYER */
    public static final class_1299<class_1657> field_6097 = new class_1299<>("player", 0.6F, 1.8F);

    final String name;
    final float width;
    final float height;

    public class_1299(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    @Override public String toString() { return "minecraft:" + name; }
}
