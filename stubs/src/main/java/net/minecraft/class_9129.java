/*
 * Stand-in for Minecraft's RegistryByteBuf (net.minecraft.network.RegistryByteBuf): the play
 * phase's packet buffer.
 */
package net.minecraft;

public class class_9129 extends class_2540 {
    /**
     * Unlike Minecraft's RegistryByteBuf, built without a registry manager.
     */
    public class_9129() {}

    public class_9129(byte[] content) { super(content); }
}
