/*
 * Stand-in for net.minecraft.sound.SoundEvents (class of sound event constants).
 */
package net.minecraft;

public class class_3417 {
}
