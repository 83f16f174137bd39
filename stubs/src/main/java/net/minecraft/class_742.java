/*
 * Stand-in for net.minecraft.client.network.AbstractClientPlayerEntity (abstract class).
 */
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, UUID uuid) {
        super(world, uuid);
    }
}
