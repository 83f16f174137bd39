/*
 * Stand-in for net.minecraft.sound.SoundEvent (class (a record only from 1.21.2)).
 */
package net.minecraft;

public class class_3414 {
}
