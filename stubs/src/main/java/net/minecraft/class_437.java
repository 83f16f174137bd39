/*
 * Stand-in for net.minecraft.client.gui.screen.Screen (abstract class).
 */
package net.minecraft;

public abstract class class_437 {
    protected class_437(class_2561 title) {}
}
