/*
 * Stand-in for net.minecraft.client.sound.SoundSystem (class): the volume a sound plays at, from its own
 * volume and its category's, worked out when it starts, each tick for a tickable one, and when a category's
 * volume changes.
 */
package net.minecraft;

public class class_1140 {
    private final class_1144 manager;

    class_1140(class_1144 manager) {
        this.manager = manager;
    }

    /** getAdjustedVolume(sound): the sound's volume times its category's, clamped to 0..1 */
    private float method_4853(class_1113 sound) {
        return Math.max(0.0F, Math.min(1.0F, sound.method_4781() * manager.volume(sound.method_4774())));
    }

    /** The volume a sound plays at now (host side). */
    float volumeOf(class_1113 sound) {
        return method_4853(sound);
    }
}
