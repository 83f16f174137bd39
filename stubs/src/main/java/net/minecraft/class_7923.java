/*
 * Stand-in for Minecraft's Registries (net.minecraft.registry.Registries): the registries the mod
 * reads or fills.
 */
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /** Registries.PARTICLE_TYPE */
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>("particle_type");

    /** Registries.BLOCK: unknown ids give air */
    public static final class_7922<class_2248> field_41175 = new class_7922<>("block", class_2960.method_60654("air"));

    static {
        // Blocks registers its constants here when it loads (vanilla bootstrap); it is loaded with
        // the registries so a lookup never finds them missing.
        try {
            Class.forName("net.minecraft.class_2246", true, class_7923.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
