/*
 * Stand-in for net.minecraft.util.Formatting (enum).
 */
package net.minecraft;

public enum class_124 {
    /** DARK_PURPLE */
    field_1064("DARK_PURPLE", 0xAA00AA),
    /** GOLD */
    field_1065("GOLD", 0xFFAA00),
    /** GRAY */
    field_1080("GRAY", 0xAAAAAA),
    /** ITALIC */
    field_1056("ITALIC", null);

    private final String name;
    private final Integer colorValue;

    class_124(String name, Integer colorValue) {
        this.name = name;
        this.colorValue = colorValue;
    }

    /** getColorValue: RGB, null for a modifier */
    public Integer method_532() {
        return colorValue;
    }

    /**
     * Vanilla gives the § code here, not the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
