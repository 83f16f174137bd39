/*
 * Stand-in for Minecraft's OtherClientPlayerEntity (net.minecraft.client.network.OtherClientPlayerEntity):
 * another player in the client world, placed by the server (here, the host script).
 */
package net.minecraft;

import java.util.UUID;

public class class_745 extends class_742 {
    public class_745(class_638 world, UUID uuid) {
        super(world, uuid);
    }
}
