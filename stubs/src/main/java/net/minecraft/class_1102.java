/*
 * Stand-in for net.minecraft.client.sound.AbstractSoundInstance (abstract class): the sound's id, category,
 * volume, pitch, position and how it is heard.
 */
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3419 category;
    protected final class_2960 id;
    /** volume */
    protected float field_5442 = 1.0F;
    /** pitch */
    protected float field_5441 = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean repeat;
    protected int repeatDelay;
    /** attenuationType */
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
    /** relative */
    protected boolean field_18936;
    protected final class_5819 random;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this(sound.method_14833(), category, random);
    }

    protected class_1102(class_2960 soundId, class_3419 category, class_5819 random) {
        this.id = soundId;
        this.category = category;
        this.random = random;
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public class_3419 method_4774() {
        return category;
    }

    /**
     * The stub returns the volume and pitch fields alone; vanilla multiplies them by the chosen
     * sound's own volume and pitch from sounds.json, drawn with random.
     */
    @Override public float method_4781() { return field_5442; }
    @Override public float method_4782() { return field_5441; }
    @Override public double method_4784() { return x; }
    @Override public double method_4779() { return y; }
    @Override public double method_4778() { return z; }

    @Override
    public String toString() {
        // Vanilla prints only the id here; this stub also lists every setting.
        return "SoundInstance[" + id + ", " + category.method_14840() + ", volume " + field_5442 + ", pitch " + field_5441
                + (field_18936 ? ", relative" : "") + ", at " + x + " " + y + " " + z
                + ", attenuation " + field_5440 + (repeat ? ", repeat every " + repeatDelay : "") + "]";
    }
}
