/*
 * Stand-in for net.minecraft.client.sound.SoundInstance and its AttenuationType (interface).
 */
package net.minecraft;

public interface class_1113 {

    /** SoundInstance.AttenuationType */
    enum class_1114 {
        /** NONE */
        field_5478
    }
}
