/*
 * Stand-in for playerAnimator's TransformType (enum): which of a part's transforms IAnimation.get3DTransform asks for.
 */
package dev.kosmx.playerAnim.api;

public enum TransformType {
    /** the part's pivot, in model pixels */
    POSITION,
    /** the part's pitch, yaw and roll, in radians */
    ROTATION
}
