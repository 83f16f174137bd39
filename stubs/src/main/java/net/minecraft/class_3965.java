/*
 * Stand-in for net.minecraft.util.hit.BlockHitResult (class).
 */
package net.minecraft;

public class class_3965 extends class_239 {
}
