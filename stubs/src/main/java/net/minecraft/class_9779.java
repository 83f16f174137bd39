/*
 * Stand-in for net.minecraft.client.render.RenderTickCounter (interface).
 */
package net.minecraft;

public interface class_9779 {
    /** getLastFrameDuration: the last frame's length in ticks */
    float method_60636();

    /** getTickDelta(ignoreFreeze): the partial tick */
    float method_60637(boolean ignoreFreeze);
}
