/*
 * Stand-in for net.minecraft.client.gui.PlayerSkinDrawer (class).
 */
package net.minecraft;

public class class_7532 {
}
