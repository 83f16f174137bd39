/*
 * Stand-in for net.minecraft.registry.RegistryKeys (class of registry key constants).
 */
package net.minecraft;

public class class_7924 {
    /** WORLD: the key of the dimension registry */
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.method_29180(class_2960.method_60654("dimension"));
}
