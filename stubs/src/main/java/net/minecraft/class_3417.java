/*
 * Stand-in for net.minecraft.sound.SoundEvents (class of sound event constants). The constants the mod names
 * carry no readable name in the mappings, so each one's id is its intermediary name.
 */
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14572 = of("field_14572");
    public static final class_3414 field_14576 = of("field_14576");
    public static final class_3414 field_14734 = of("field_14734");
    public static final class_3414 field_14803 = of("field_14803");
    public static final class_3414 field_14842 = of("field_14842");
    public static final class_3414 field_14869 = of("field_14869");
    public static final class_3414 field_14941 = of("field_14941");
    public static final class_3414 field_14970 = of("field_14970");
    public static final class_3414 field_14993 = of("field_14993");
    public static final class_3414 field_15013 = of("field_15013");
    public static final class_3414 field_15102 = of("field_15102");
    public static final class_3414 field_15117 = of("field_15117");
    public static final class_3414 field_15231 = of("field_15231");
    public static final class_3414 field_19344 = of("field_19344");
    public static final class_3414 field_26980 = of("field_26980");

    private static class_3414 of(String name) {
        return class_3414.method_47908(class_2960.method_60655("minecraft", name));
    }
}
