/*
 * Stand-in for Fabric API's PacketSender: what a play connection hands its listeners to send payloads with.
 */
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

@FunctionalInterface
public interface PacketSender {
    /** sendPacket */
    void sendPacket(class_8710 payload);
}
