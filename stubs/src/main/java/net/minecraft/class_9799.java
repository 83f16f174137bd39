/*
 * Stand-in for net.minecraft.client.util.BufferAllocator (class).
 */
package net.minecraft;

public class class_9799 {
    /** initial capacity in bytes; builders on this allocator start with this much room */
    final int size;

    /**
     * Only keeps the size; Minecraft's allocates native memory.
     */
    public class_9799(int size) {
        this.size = size;
    }
}
