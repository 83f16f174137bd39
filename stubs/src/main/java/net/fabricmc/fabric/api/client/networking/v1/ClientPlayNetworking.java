/*
 * Stand-in for Fabric API's ClientPlayNetworking (final class of static helpers, with its handler and context interfaces).
 */
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.class_8710;

public final class ClientPlayNetworking {

    // functional interface: its single method comes in the member phase
    public interface PlayPayloadHandler<T extends class_8710> {
    }

    public interface Context {
    }
}
