/*
 * Stand-in for net.minecraft.client.sound.PositionedSoundInstance (class; a SoundInstance through AbstractSoundInstance).
 */
package net.minecraft;

public class class_1109 implements class_1113 {
    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, class_5819 random,
            double x, double y, double z) {}

    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
            int repeatDelay, class_1113.class_1114 attenuationType, double x, double y, double z, boolean relative) {}
}
