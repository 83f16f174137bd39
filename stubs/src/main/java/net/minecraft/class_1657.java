/*
 * Stand-in for net.minecraft.entity.player.PlayerEntity (abstract class).
 */
package net.minecraft;

public abstract class class_1657 extends class_1309 {
}
