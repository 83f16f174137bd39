/*
 * Holds the mod's eight particle types as static constants, built when the class first loads.
 * register() puts each one in the particle registry under a path that matches its field name in
 * lowercase. The client bootstrap then gives four of them their factories, with WING_SPARK and
 * LIGHT_SPARK both drawn by one particle class.
 */
package daldelin.magic;

import net.minecraft.class_2378;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_7923;

/**
 * Собственные типы частиц мода (без параметров).
 * The mod's own parameterless particle types.
 */
public final class DaldelinParticles {
    /**
     * The class only holds constants and is never instantiated.
     */
    private DaldelinParticles() {}

    /**
     * Each constant is built by its own create() call, so all eight are distinct objects even
     * though they are set up the same way.
     */
    public static final class_2400 WING_SPARK = create();
    public static final class_2400 LIGHT_SPARK = create();
    public static final class_2400 DARK_SMOKE = create();
    public static final class_2400 DARK_GLOW = create();
    public static final class_2400 DARK_BURST = create();
    public static final class_2400 DARK_SHARD = create();
    public static final class_2400 TENT_LEAF = create();
    public static final class_2400 TENT_MIST = create();

    /**
     * Returns a new anonymous subclass each time; the only override hands back the superclass
     * result, so each type behaves like a plain class_2400 built with false.
     */
    private static class_2400 create() {
        return new class_2400(false) {
            @Override public class_2396<?> method_10295() { return super.method_10295(); }
        };
    }

    /**
     * Called once from the mod's onInitialize. Each path must be unique within the registry, and a
     * constant registered under the wrong path would be looked up by that wrong name.
     */
    public static void register() {
        class_2378.method_10230(class_7923.field_41180, DaldelinMagicSkills.id("wing_spark"), WING_SPARK);
        class_2378.method_10230(class_7923.field_41180, DaldelinMagicSkills.id("light_spark"), LIGHT_SPARK);
        class_2378.method_10230(class_7923.field_41180, DaldelinMagicSkills.id("dark_smoke"), DARK_SMOKE);
        class_2378.method_10230(class_7923.field_41180, DaldelinMagicSkills.id("dark_glow"), DARK_GLOW);
        class_2378.method_10230(class_7923.field_41180, DaldelinMagicSkills.id("dark_burst"), DARK_BURST);
        class_2378.method_10230(class_7923.field_41180, DaldelinMagicSkills.id("dark_shard"), DARK_SHARD);
        class_2378.method_10230(class_7923.field_41180, DaldelinMagicSkills.id("tent_leaf"), TENT_LEAF);
        class_2378.method_10230(class_7923.field_41180, DaldelinMagicSkills.id("tent_mist"), TENT_MIST);
    }
}
