/*
 * Stand-in for net.minecraft.client.sound.SoundSystem (class): the volume a sound plays at, from its own
 * volume and its category's. play works it out from the sound's volume and category when it starts;
 * each tick for a tickable one, and when a category's volume changes, it is worked out from the sound.
 */
package net.minecraft;

public class class_1140 {
    private final class_1144 manager;

    class_1140(class_1144 manager) {
        this.manager = manager;
    }

    /** play(sound): starts it at the volume worked out from its own and its category's */
    public void method_4854(class_1113 sound) {
        // Starts even at volume 0, which vanilla skips unless the sound should always play.
        manager.started(sound, method_43222(sound.method_4781(), sound.method_4774()));
    }

    /** getAdjustedVolume(volume, category): the volume times the category's, clamped to 0..1 */
    private float method_43222(float volume, class_3419 category) {
        return Math.max(0.0F, Math.min(1.0F, volume * manager.volume(category)));
    }

    /** getAdjustedVolume(sound): from the sound's volume and category */
    private float method_4853(class_1113 sound) {
        return method_43222(sound.method_4781(), sound.method_4774());
    }

    /** The volume a sound plays at now (host side). */
    float volumeOf(class_1113 sound) {
        return method_4853(sound);
    }
}
