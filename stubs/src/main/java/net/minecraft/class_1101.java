/*
 * Stand-in for net.minecraft.client.sound.MovingSoundInstance (abstract class; a SoundInstance through AbstractSoundInstance).
 */
package net.minecraft;

public abstract class class_1101 implements class_1113 {
    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {}
}
