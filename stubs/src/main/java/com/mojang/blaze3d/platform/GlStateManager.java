/*
 * Stand-in for com.mojang.blaze3d.platform.GlStateManager (class of static GL calls, with its blend factor enums).
 */
package com.mojang.blaze3d.platform;

public class GlStateManager {

    /** GlStateManager.DstFactor */
    public enum class_4534 {
        ONE_MINUS_SRC_ALPHA,
        ZERO
    }

    /** GlStateManager.SrcFactor */
    public enum class_4535 {
        ONE,
        SRC_ALPHA
    }
}
