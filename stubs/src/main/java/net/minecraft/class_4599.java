/*
 * Stand-in for Minecraft's BufferBuilderStorage (net.minecraft.client.render.BufferBuilderStorage):
 * holds the entity vertex consumers that the world's entities draw into.
 */
package net.minecraft;

public class class_4599 {
    /**
     * No layer gets its own allocator here, unlike the game's storage, so each entity layer is
     * drawn as soon as another is asked for.
     */
    private final class_4597.class_4598 entityVertexConsumers = class_4597.method_22991(new class_9799(1536));

    /** getEntityVertexConsumers */
    public class_4597.class_4598 method_23000() { return entityVertexConsumers; }
}
