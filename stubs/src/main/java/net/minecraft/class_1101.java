/*
 * Stand-in for net.minecraft.client.sound.MovingSoundInstance (abstract class; a SoundInstance through
 * AbstractSoundInstance): a tickable sound that ends when it sets itself done.
 */
package net.minecraft;

public abstract class class_1101 extends class_1102 implements class_1117 {
    private boolean done;

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        super(sound, category, random);
    }

    /** isDone */
    @Override
    public boolean method_4793() {
        return done;
    }

    /** setDone */
    protected final void method_24876() {
        done = true;
        repeat = false;
    }
}
