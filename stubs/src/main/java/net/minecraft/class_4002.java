/*
 * Stand-in for net.minecraft.client.particle.SpriteProvider (interface).
 */
package net.minecraft;

public interface class_4002 {
    /** getSprite(age, maxAge) */
    class_1058 method_18138(int age, int maxAge);

    /** getSprite(random) */
    class_1058 method_18139(class_5819 random);
}
