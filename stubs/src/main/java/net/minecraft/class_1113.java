/*
 * Stand-in for net.minecraft.client.sound.SoundInstance and its AttenuationType (interface).
 */
package net.minecraft;

/**
 * Unlike vanilla, volume, pitch and position have defaults here.
 */
public interface class_1113 {
    /** getId */
    class_2960 method_4775();

    /** getCategory */
    class_3419 method_4774();

    /** getVolume */
    default float method_4781() { return 1.0F; }

    /** getPitch */
    default float method_4782() { return 1.0F; }

    /** getX */
    default double method_4784() { return 0.0; }

    /** getY */
    default double method_4779() { return 0.0; }

    /** getZ */
    default double method_4778() { return 0.0; }

    /** SoundInstance.AttenuationType */
    enum class_1114 {
        /** NONE */
        field_5478,
        /** LINEAR */
        field_5476
    }
}
