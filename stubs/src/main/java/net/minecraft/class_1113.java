/*
 * Stand-in for net.minecraft.client.sound.SoundInstance and its AttenuationType (interface).
 */
package net.minecraft;

public interface class_1113 {
    /** getId */
    class_2960 method_4775();

    /** getCategory */
    class_3419 method_4774();

    /** SoundInstance.AttenuationType */
    enum class_1114 {
        /** NONE */
        field_5478,
        /** LINEAR */
        field_5476
    }
}
