/*
 * Stand-in for net.minecraft.sound.SoundCategory (enum).
 */
package net.minecraft;

/**
 * Only two of Minecraft's sound categories.
 */
public enum class_3419 {
    /** PLAYERS */
    field_15248("players"),
    /** AMBIENT */
    field_15256("ambient");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    /** getName */
    public String method_14840() {
        return name;
    }
}
