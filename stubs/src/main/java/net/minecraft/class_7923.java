/*
 * Stand-in for Minecraft's Registries (net.minecraft.registry.Registries): the registries the mod
 * reads or fills.
 */
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /** Registries.PARTICLE_TYPE */
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>("particle_type");
}
