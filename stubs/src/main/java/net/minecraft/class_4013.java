/*
 * Stand-in for net.minecraft.resource.SynchronousResourceReloader (interface): a reloader that runs at once.
 */
package net.minecraft;

public interface class_4013 {
    /** reload */
    void method_14491(class_3300 manager);
}
