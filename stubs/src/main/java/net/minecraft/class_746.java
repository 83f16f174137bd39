/*
 * Stand-in for net.minecraft.client.network.ClientPlayerEntity (class).
 */
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    /** input */
    public class_744 field_3913 = new class_743();

    public class_746(class_638 world, UUID uuid) {
        super(world, uuid);
    }

    /** isSneaking: the local player sneaks while its input says so */
    @Override
    public boolean method_5715() {
        return field_3913 != null && field_3913.field_3903;
    }
}
