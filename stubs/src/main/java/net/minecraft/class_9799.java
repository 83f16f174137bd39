/*
 * Stand-in for net.minecraft.client.util.BufferAllocator (class).
 */
package net.minecraft;

public class class_9799 {
    public class_9799(int size) {}
}
