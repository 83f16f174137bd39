/*
 * Stand-in for net.minecraft.block.Blocks (class of block constants), each registered in
 * Registries.BLOCK.
 */
package net.minecraft;

public class class_2246 {
    private static final class_3610 NO_FLUID = new class_3610(true);

    /** AIR */
    public static final class_2248 field_10124 = register("air", new class_2248(class_259.method_1073(), true, NO_FLUID));
    /** STONE */
    public static final class_2248 field_10340 = register("stone", new class_2248(class_259.method_1077(), false, NO_FLUID));
    /** WATER */
    public static final class_2248 field_10382 = register("water", new class_2248(class_259.method_1073(), false, new class_3610(false)));
    /** OAK_LOG (looked up by id only, as a block a tentacle carries) */
    private static final class_2248 OAK_LOG = register("oak_log", new class_2248(class_259.method_1077(), false, NO_FLUID));

    private static class_2248 register(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60654(id), block);
    }
}
