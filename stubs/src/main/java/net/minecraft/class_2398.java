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

    static {
        // vanilla registers its types under their ids; these are the ones the fire code names
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60654("flame"), field_11240);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60654("small_flame"), field_27783);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60654("large_smoke"), field_11237);
        // the rest as vanilla does, each under its intermediary name (DUST's readable one), so particles print by id
        for (java.lang.reflect.Field f : class_2398.class.getFields()) {
            try {
                if (class_7923.field_41180.method_10221((class_2396<?>) f.get(null)) != null) continue;
                class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("minecraft",
                        f.getName().equals("field_11212") ? "dust" : f.getName()), (class_2396<?>) f.get(null));
            } catch (IllegalAccessException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }
}
