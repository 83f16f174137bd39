/*
 * Stand-in for net.minecraft.client.sound.TickableSoundInstance (interface): a sound updated every tick
 * until it is done.
 */
package net.minecraft;

public interface class_1117 extends class_1113 {
    /** isDone */
    boolean method_4793();

    /** tick */
    void method_16896();
}
