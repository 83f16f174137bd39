/*
 * Stand-in for net.minecraft.particle.ParticleTypes (class of particle type constants).
 */
package net.minecraft;

public class class_2398 {
    /** ? (intermediary only here) */
    public static final class_2400 field_11204 = new class_2400(false);
    /** ? smoke (probably LARGE_SMOKE) */
    public static final class_2400 field_11237 = new class_2400(false);
    /** ? (probably LAVA) */
    public static final class_2400 field_11239 = new class_2400(false);
    /** FLAME */
    public static final class_2400 field_11240 = new class_2400(false);
    /** ? (probably SMOKE) */
    public static final class_2400 field_11251 = new class_2400(false);
    /** ? (probably a campfire smoke) */
    public static final class_2400 field_17430 = new class_2400(true);
    /** ? (probably SMALL_FLAME) */
    public static final class_2400 field_27783 = new class_2400(false);
    /** DUST: the type of every DustParticleEffect */
    public static final class_2396<class_2390> field_11212 = new class_2396<>(false) {
        @Override public String toString() { return "minecraft:dust"; }
    };
}
